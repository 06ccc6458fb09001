/*
 * Runs a full-screen stopwatch screen built around a MainView, and lets the options menu swap the
 * content between that screen, a list shown through the view's thread, and a WebView page. The
 * type field records which main screen is current (0 for the stopwatch, 1 for the list), and both
 * menu callbacks read it. The view's background thread is started in onStart and stopped in
 * onStop. The keep-screen-on flag is set in onResume and cleared in onPause. timeLayout must run
 * in onCreate because onStart uses the view it creates.
 */
package jp.eldeza.apli.pocketstopwatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
    /**
     * Replaced by each timeLayout call; onStart, onStop and the first menu item act on the most
     * recent instance.
     */
    private MainView view = null;
    LinearLayout layout_2 = null;	// メニューによるメイン画面切り替えを行うための設定
    Window window = null;
    /**
     * The WebView pages leave this unchanged.
     */
    private int type = 0;			// メイン画面区分の初期値（タイムレイアウト）

    /** Called when the activity is first created. */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // ステータスバー非表示(フルスクリーン)
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setTheme( android.R.style.Theme_Holo );				// 最初メイン画面
        // timeLayout also sets view and type, and it has to run here because onStart calls view
        // right after.
        setContentView( layout_2 = timeLayout() );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        view.startThread();		// バックグラウンド開始
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // 画面の「点灯を維持」にする
        window = getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // 画面の「点灯を維持」を解除する
        window.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }
    @Override
    protected void onStop()
    {
        super.onStop();
        view.stopThread();		// バックグラウンド解除
    }

    /**
     * メニューの初期
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        menu.clear();		// 画面切り替え時は初期化
        return true;
    }

    /**
     * メニュー表示直前にイベントをフックします。
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        menu.clear();		// 画面切り替え時は初期化
        // This runs before each display of the menu, so the first item's label follows the current
        // type.
        switch( type )
        {
            case 0:		// スタートウォッチ用
                menu.add( Menu.NONE, Menu.FIRST , Menu.NONE , "タイム記録一覧" );
                break;
            case 1:		// ログ全表示用
                menu.add( Menu.NONE, Menu.FIRST , Menu.NONE , "ストップウォッチ" );
                break;
            default:
                break;
        }
        menu.add( Menu.NONE, Menu.FIRST +1, Menu.NONE , "プライバシーポリシー" );
        menu.add( Menu.NONE, Menu.FIRST +2, Menu.NONE , "Developer Home Page" );
        return true;
    }

    /**
     * オプションメニューアイテムが選択されたときにイベントをフックします。
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        WebView wv;
        switch( item.getItemId() ) {
            // From the stopwatch, this asks the view's thread for the list and sets type 1. From
            // the list, it builds a fresh MainView layout, which sets type 0.
            case Menu.FIRST:		// タイムレイアウト⇔ログ全表示を切り替え
                switch( type )
                {
                    case 0:		// スタートウォッチ用
                        view.thread.dspKoumokuIchiran();
                        type = 1;
                        break;
                    case 1:		// ログ全表示用
                        setContentView( layout_2 = timeLayout() );
                        type = 0;
                        break;
                    default:
                        break;
                }
                break;
            case Menu.FIRST +1:		// プライバシーポリシーへ飛ぶ
                // Replaces the whole content; type keeps its old value, so the first item still
                // toggles from the previous screen.
                setContentView(R.layout.main);
                wv = findViewById( R.id.webview ) ;
                wv.loadUrl("https://apps.developer.example/android_appli/ex/privacy_policy.html");
                break;
            case Menu.FIRST +2:		// ホームページへ飛ぶ
                setContentView(R.layout.main);
                wv = findViewById( R.id.webview ) ;
                // JavaScriptを有効
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("https://apps.developer.example/home/");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * ウォッチ用レイアウト
     */
    public LinearLayout timeLayout()
    {
        // Each call makes a new MainView and starts its thread here, apart from the start in
        // onStart.
        view = new MainView( this );
        view.startThread();
        type = 0;		// スタートウォッチ用設定
        // This local hides the field; callers store the returned layout in the field themselves.
        LinearLayout layout_2 = new LinearLayout( this );
        layout_2.setOrientation( LinearLayout.VERTICAL );
        layout_2.addView( view );

        return layout_2;
    }
}
