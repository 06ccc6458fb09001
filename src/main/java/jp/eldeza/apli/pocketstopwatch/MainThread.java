/*
 * Runs a stopwatch on a SurfaceView and keeps a list of recorded times. run repeatedly locks the
 * canvas and calls mainProc, which draws the screen for the current mode and, while measuring,
 * adds one to count each frame. onTouchEvent switches between the stopped and measuring modes, and
 * depending on where the touch lands it either resets count or appends a formatted time to
 * Koumokus. dspKoumokuIchiran replaces the activity content with a ListView over Koumokus, whose
 * null first slot the adapter draws as a header holding sort and delete-all buttons. The calendar
 * helpers build, shift and compare dates at midnight and name weekdays.
 */
package jp.eldeza.apli.pocketstopwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Render loop that owns the stopwatch state; touch input from the UI thread and drawing here both
 * read and write the same fields, each holding this object's lock.
 */
public class MainThread extends Thread {

    /**
     * Minimum frame period in milliseconds. run sleeps for whatever is left so each frame lasts at
     * least this long, and because count rises by one per measuring frame and is shown as tenths
     * of a second, this period paces the displayed time.
     */
    private static final long LIMITMINSPEED = 98L;
    /**
     * Stopped mode: count is held, and a touch in the bottom band resets it.
     */
    private static final int SCRN_SET = 0;
    /**
     * Measuring mode: mainProc increments count every frame, and a touch in the bottom band
     * records a time.
     */
    private static final int SCRN_EXE = 1;
    /**
     * The display size is read once in the constructor, and all layout, including the 450 px touch
     * band, is measured from it.
     */
    private int SCREEN_WIDTH = 0;
    private int SCREEN_HEIGHT = 0;
    /**
     * Cleared through setThreadLoop, which ends run after the current frame.
     */
    private boolean loopFlg = true;
    private SurfaceHolder holder;
    private MainActivity context;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;

    private int scrn = SCRN_SET;

    /**
     * Elapsed ticks, formatted as tenths of a second. A touch in stopped mode sets it back to 0,
     * and so does passing 8640000.
     */
    private long count = 0L;

    /**
     * Scratch fields that both formatting blocks rewrite, so they hold whichever value was
     * formatted last.
     */
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private int miri = 0;
    private String shour = "";
    private String sminute = "";
    private String ssecond = "";
    private String smiri = "";

    Paint pBLACK = null;
    Paint pWHITE = null;
    Paint pYELLOW = null;
    Paint pWHITE2 = null;
    Paint pBLUE = null;

    String title = null;

    String time = null;




    // 一覧画面
    private ArrayList<TextView> allTVs1 = null;
    /**
     * Index 0 always holds null, so list indices match adapter positions and position 0 can become
     * the header row.
     */
    private ArrayList<Koumoku> Koumokus = null;


    public MainThread(SurfaceHolder holder, MainActivity context, Handler handler) {
        super();

        this.holder = holder;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("pocketstopwatch", Context.MODE_PRIVATE);
        this.editor = this.sharedPreferences.edit();

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        SCREEN_WIDTH = disp.getWidth();
        SCREEN_HEIGHT = disp.getHeight();

        pBLACK= new Paint();
        pBLACK.setColor(Color.BLACK);
        pBLACK.setTextSize(36);

        pWHITE = new Paint();
        pWHITE.setColor(Color.WHITE);
        pWHITE.setTextSize(40);

        pWHITE2 = new Paint();
        pWHITE2.setColor(Color.WHITE);
        pWHITE2.setTextSize(36);

        pYELLOW= new Paint();
        pYELLOW.setColor(Color.YELLOW);
        pYELLOW.setTextSize(40);

        pBLUE = new Paint();
        pBLUE.setColor(Color.BLUE);


        Koumokus = new ArrayList<Koumoku>();
        // The placeholder goes in before any time is recorded, so recorded entries start at index
        // 1.
        Koumokus.add(null);

    }

    @Override
    public void run() {
        Canvas c = null;
        while (loopFlg == true) {
            try {
                // lockCanvas can return null. In that case mainProc draws nothing and the finally
                // block skips the unlock.
                c = holder.lockCanvas();

                // The holder lock is held for the whole frame, including the sleep, so
                // setThreadLoop waits until the frame has finished.
                synchronized (holder) {
                    long nowTime = System.currentTimeMillis();
                    mainProc(c);
                    long processTime = System.currentTimeMillis() - nowTime;

                    // If mainProc takes 30 ms, the thread sleeps 68 ms so the frame spans 98 ms.
                    // Frames slower than 98 ms are not shortened.
                    if (processTime < LIMITMINSPEED) {
                        sleep(LIMITMINSPEED - processTime);
                    }

                }

            } catch (Exception e) {
                // A failure in one frame is printed, and the loop carries on with the next frame.
                e.printStackTrace();

            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    public void setThreadLoop(boolean blnFlg) {
        synchronized (holder) {
            loopFlg = blnFlg;
        }
    }

    /**
     * Only ACTION_DOWN is handled, and the method always returns true. The bottom 450 px band acts
     * as the action button; a touch anywhere else toggles the mode.
     */
    public synchronized boolean onTouchEvent(MotionEvent event) {

        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                switch (scrn) {

                    case SCRN_SET:
                        // In stopped mode the band resets count to 0 without leaving the mode.
                        if( event.getY() >= SCREEN_HEIGHT - 450 && event.getY() <= SCREEN_HEIGHT ){
                            count = 0;
                        } else {
                            scrn = SCRN_EXE;
                        }
                        break;
                    case SCRN_EXE:
                        if( event.getY() >= SCREEN_HEIGHT - 450 && event.getY() <= SCREEN_HEIGHT ){
                            // Same conversion as in mainProc. For count 36125: miri is 5, second
                            // is 3612 % 60 = 12, minute is 60 % 60 = 0 and hour is 1, so the entry
                            // reads 01時間00分12秒5.
                            miri = (int)(count % 10);
                            second = (int)(count / 10 % 60);
                            minute = (int)(count / 10 / 60 % 60);
                            hour = (int)(count / 10 / 60 / 60);
                            shour = hour + "";
                            // Only single-digit parts are padded, so hours of 100 or more show
                            // with three digits.
                            if( shour.length() == 1 ){
                                shour = "0" + shour;
                            }
                            sminute = minute + "";
                            if( sminute.length() == 1 ){
                                sminute = "0" + sminute;
                            }
                            ssecond = second + "";
                            if( ssecond.length() == 1 ){
                                ssecond = "0" + ssecond;
                            }

                            smiri = miri + "";
                            time = shour + "時間" + sminute + "分" + ssecond + "秒" + smiri ;
                            // An entry appended here appears in the list only when
                            // dspKoumokuIchiran next builds it.
                            Koumokus.add(new Koumoku(time));

                        } else {
                            scrn = SCRN_SET;
                        }
                        break;

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * run calls this with the holder lock already held. Taking this object's lock as well stops a
     * touch from changing scrn or count partway through a frame.
     */
    private synchronized void mainProc(Canvas c) throws Exception {
        if (c == null) {
            return;
        }

        // The whole screen is painted black first so nothing from an earlier frame stays visible
        // behind the text.
        c.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);

        switch (scrn) {
            case SCRN_SET:
                title = "《停止中》";
                // Centering assumes each character is about textSize wide. With a width of 1080
                // and 5 characters at 40 px, x = 540 - 100 = 440.
                c.drawText("《停止中》", SCREEN_WIDTH / 2 - title.length() * pWHITE.getTextSize() / 2, 120, pWHITE);
                // The blue band marks the same bottom 450 px region that onTouchEvent treats as
                // the reset button.
                c.drawRect(0, SCREEN_HEIGHT - 450, SCREEN_WIDTH, SCREEN_HEIGHT, pBLUE);
                c.drawText("リセット", SCREEN_WIDTH / 2 - pWHITE2.getTextSize() * 4 / 2, SCREEN_HEIGHT - 360, pWHITE2);

                break;
            case SCRN_EXE:
                title = "《計測中》";
                c.drawText("《計測中》", SCREEN_WIDTH / 2 - title.length() * pYELLOW.getTextSize() / 2, 120, pYELLOW);
                c.drawRect(0, SCREEN_HEIGHT - 450, SCREEN_WIDTH, SCREEN_HEIGHT, pYELLOW);
                c.drawText("タイム記録", SCREEN_WIDTH / 2 - pBLACK.getTextSize() * 5 / 2, SCREEN_HEIGHT - 360, pBLACK);
                // The check comes before the increment. At 8640000 the count rises to 8640001 and
                // is shown as 240時間00分00秒1; the next frame resets it to 0 and then increments it
                // to 1.
                if( count > 8640000 ){
                    count = 0;
                }
                count++;
                break;
        }

        // This runs in both modes, so the stopped screen still shows the held count.
        miri = (int)(count % 10);
        second = (int)(count / 10 % 60);
        minute = (int)(count / 10 / 60 % 60);
        hour = (int)(count / 10 / 60 / 60);
        shour = hour + "";
        if( shour.length() == 1 ){
            shour = "0" + shour;
        }
        sminute = minute + "";
        if( sminute.length() == 1 ){
            sminute = "0" + sminute;
        }
        ssecond = second + "";
        if( ssecond.length() == 1 ){
            ssecond = "0" + ssecond;
        }
        smiri = miri + "";

        time = shour + "時間" + sminute + "分" + ssecond + "秒" + smiri ;
        // The x offset assumes a fixed width of 8 characters.
        c.drawText(time, SCREEN_WIDTH / 2 - pWHITE2.getTextSize() * 8 / 2, 250, pWHITE2);


    }






    private LinearLayout layout_2 = null;
    /**
     * Rebuilds the list screen from scratch and sets it as the activity content. The sort and
     * delete-all buttons call it again after changing Koumokus, which creates a new layout,
     * ListView and adapter each time. Because it builds views and calls setContentView, it belongs
     * on the UI thread.
     */
    public void dspKoumokuIchiran(){


        layout_2 = new LinearLayout(context);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setGravity(Gravity.TOP);

        allTVs1 = new ArrayList<TextView>();
        allTVs1.add(null);

        KoumokuIchiranArrayAdapter adapter = new KoumokuIchiranArrayAdapter(context, R.layout.listview);
        // Every entry is copied, including the null at index 0, which the adapter turns into the
        // header row.
        for (int i = 0; i < Koumokus.size(); i++) {
            adapter.add(Koumokus.get(i));

        }

        ListView lv = new ListView(context);
        lv.setAdapter(adapter);
        layout_2.addView(lv);

        context.setContentView(layout_2);

    }




    /**
     * A zero for y, m or d keeps the current year, month or day. m is 1-based and stored 0-based,
     * so makeCal(0, 3, 0) on the 15th gives 15 March of this year at 00:00:00.000.
     */
    private Calendar makeCal(int y, int m, int d) {
        Calendar result = Calendar.getInstance();
        if (y != 0) {
            result.set(Calendar.YEAR, y);
        }
        if (m != 0) {
            result.set(Calendar.MONTH, (m - 1));
        }
        if (d != 0) {
            result.set(Calendar.DATE, d);
        }

        // The time fields are zeroed so that two calendars from makeCal differ by whole days.
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);

        return result;
    }

    /**
     * Adds the year first, then the month, then the day. Calendar.add clamps the day at month end,
     * so 31 January plus one month gives the last day of February before d is added.
     */
    private void addCal(Calendar cal, int y, int m, int d) {
        if (y != 0) {
            cal.add(Calendar.YEAR, y);
        }
        if (m != 0) {
            cal.add(Calendar.MONTH, m);
        }
        if (d != 0) {
            cal.add(Calendar.DATE, d);
        }
    }

    private String youbi(Calendar cal) {
        String result = null;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                result = "日";
                break;
            case Calendar.MONDAY:
                result = "月";
                break;
            case Calendar.TUESDAY:
                result = "火";
                break;
            case Calendar.WEDNESDAY:
                result = "水";
                break;
            case Calendar.THURSDAY:
                result = "木";
                break;
            case Calendar.FRIDAY:
                result = "金";
                break;
            case Calendar.SATURDAY:
                result = "土";
                break;
        }
        return result;
    }

    private long diffCal(int y1, int m1, int d1, int y2, int m2, int d2) {
        return diffCal(makeCal(y1, m1, d1), makeCal(y2, m2, d2));
    }

    /**
     * Integer division truncates toward zero. From 1 March to 4 March this gives 3, and a cal2
     * earlier than cal1 gives a negative result.
     */
    private long diffCal(Calendar cal1, Calendar cal2) {
        return (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24);
    }

    private int year(Calendar cal){
        return cal.get(Calendar.YEAR);
    }

    private int month(Calendar cal){
        // Converts Calendar's 0-based month back to 1–12, matching makeCal's input.
        return cal.get(Calendar.MONTH) + 1;
    }

    private int day(Calendar cal){
        return cal.get(Calendar.DATE);
    }

    /**
     * Row 0 is the header with the sort and delete-all buttons. Every other row shows the koumoku1
     * of the entry at the same position in Koumokus.
     */
    private class KoumokuIchiranArrayAdapter extends ArrayAdapter<Koumoku> {

        private LayoutInflater inflater;
        private int layout;

        private int selKoumokuNum = 0;

        public KoumokuIchiranArrayAdapter(Context context, int layout) {
            super(context, layout);
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layout = layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            // convertViewの使い回しをする
            if (convertView != null) {

                view = convertView;

            } else {
                // XMLからViewへの変換(比較的時間がかかるので、できれば使い回す)
                view = inflater.inflate(this.layout, null);

            }

            // 表示内容設定
            TextView tv = view.findViewById(R.id.TextView01);

            // A recycled view may come from either kind of row, so both branches set the text,
            // colours and both buttons' state explicitly.
            if( position == 0 ){
                tv.setText("");
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.YELLOW);
                tv.setGravity(Gravity.CENTER);
                ((Button)view.findViewById(R.id.btnSort)).setText("並べ替え");
                view.findViewById(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a new list with null still first and entries 1..n reversed, so
                        // [null, A, B, C] becomes [null, C, B, A]; pressing again restores the
                        // order.
                        ArrayList<Koumoku> Koumokus_2 = new ArrayList<Koumoku>();
                        Koumokus_2.add(null);

                        for( int i = Koumokus.size() - 1 ; i >= 1 ; i-- ){
                            Koumokus_2.add(Koumokus.get(i));
                        }

                        // The new list is assigned before dspKoumokuIchiran so the rebuilt adapter
                        // reads the reordered entries.
                        Koumokus = Koumokus_2;
                        dspKoumokuIchiran();
                    }
                });
                view.findViewById(R.id.btnSort).setEnabled(true);
                view.findViewById(R.id.btnSort).setVisibility(android.widget.Button.VISIBLE);

                ((Button)view.findViewById(R.id.btnAllDel)).setText("全削除");
                view.findViewById(R.id.btnAllDel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Koumokus.clear();
                        // Re-adding null keeps the index-0 header slot after clearing.
                        Koumokus.add(null);
                        dspKoumokuIchiran();
                    }
                });
                view.findViewById(R.id.btnAllDel).setEnabled(true);
                view.findViewById(R.id.btnAllDel).setVisibility(android.widget.Button.VISIBLE);

            } else {

                selKoumokuNum = position;

                tv.setText(Koumokus.get(position).koumoku1);
                tv.setBackgroundColor(Color.BLACK);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.LEFT);

                tv.setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;
                    @Override
                    public void onClick(View v) {
                    }
                });

                allTVs1.add(tv);

                // Entry rows hide and disable both buttons, which are shown only in the header.
                view.findViewById(R.id.btnSort).setEnabled(false);
                view.findViewById(R.id.btnSort).setVisibility(android.widget.Button.INVISIBLE);

                view.findViewById(R.id.btnAllDel).setEnabled(false);
                view.findViewById(R.id.btnAllDel).setVisibility(android.widget.Button.INVISIBLE);

            }


            return view;

        }

        @Override
        public void add(Koumoku object) {
            super.add(object);
        }

    }


}
