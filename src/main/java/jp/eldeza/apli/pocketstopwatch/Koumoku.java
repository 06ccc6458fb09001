/*
 * Holds one piece of text to show in the item list.
 */
package jp.eldeza.apli.pocketstopwatch;

/**
 * 項目一覧に表示するデータ（項目）
 */
class Koumoku {
    public String koumoku1;		// 表示する項目
    /** コンストラクタ */
    public Koumoku( String kou1 ) {
        this.koumoku1 = kou1 ;
    }
}
