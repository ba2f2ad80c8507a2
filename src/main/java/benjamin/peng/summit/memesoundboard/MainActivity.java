/*
 * Builds the soundboard screen: three columns of sound buttons plus an ad banner. A background
 * thread reads the sound_data asset line by line, creating a SoundView for each entry and asking
 * the SoundManager to load its raw resource. As each load finishes, the SoundManager's completion
 * callback passes a running count to addSoundLoadedToView, which puts the view at that index into
 * a column and fades it in. The menu shares a text message or pauses playing sounds, and onDestroy
 * releases the sound pool.
 */
package benjamin.peng.summit.memesoundboard;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity{

    /**
     * Asset read by loadSoundViews; each line must hold a display name and a raw resource name
     * separated by a comma, and extra fields are ignored.
     */
    public static final String soundDataPath = "sound_data";

    private LinearLayout column1;
    private LinearLayout column2;
    private LinearLayout column3;
    private AdView adView;
    private SoundManager soundManager;
    private List<SoundView> soundViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Synchronized because the loader thread appends while addSoundLoadedToView reads; views
        // are added in the same order as load requests are made.
        soundViews = Collections.synchronizedList(new ArrayList<SoundView>());
        soundManager = new SoundManager(this); //Set-up sound loader and list of sound views
        column1 = findViewById(R.id.linear_layout).findViewById(R.id.column1);
        column2 = findViewById(R.id.linear_layout).findViewById(R.id.column2);
        column3 = findViewById(R.id.linear_layout).findViewById(R.id.column3);

        adView = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        loadSoundViews();
    }

    private void loadSoundViews(){

        //Read from the text file containing sound data on a separate thread - prevents main thread from being blocked
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = getAssets().open(soundDataPath);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    String line = null;
                    // Stops once the activity is destroyed, so no sound loads into the released pool.
                    while((line = reader.readLine()) != null && !isDestroyed()){
                        // A line without a comma makes data[1] throw, which the catch below
                        // reports, and no further lines are read; views already added stay.
                        String[] data = line.split(",");
                        String name = data[0];
                        String idName = data[1];
                        // getIdentifier returns 0 when no raw resource has that name; the view
                        // keeps the same id so a tap can look up its sample.
                        soundViews.add(new SoundView(MainActivity.this, name, getResources().getIdentifier(idName, "raw", getPackageName())));

                        //Load sounds after creating sound view (to keep track of index in sound loaded callback).
                        soundManager.loadSound(getResources().getIdentifier(idName, "raw", getPackageName()));
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        Thread loadSoundsThread = new Thread(r);
        loadSoundsThread.start();
    }

    public void addSoundLoadedToView(int index){
        // Proceeds when index is 0, or when index differs from the list size and that entry is
        // non-null. The column is index mod 3, so index 4 gives 4 % 3 = 1 and lands in column2,
        // filling the grid row by row.
        if(index!=soundViews.size() && soundViews.get(index)!=null || index==0) {
            if(index%3==0)
                column1.addView(soundViews.get(index));
            if(index%3==1)
                column2.addView(soundViews.get(index));
            if(index%3==2)
                column3.addView(soundViews.get(index));

            // Fades the whole view in over 100 ms, apart from SoundView's own 400 ms button fade
            // on attach.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(soundViews.get(index), "alpha", 0f, 1f);
            objectAnimator.setDuration(100  );

            objectAnimator.start();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case R.id.share_action_bar_button:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.example.memesoundboard";
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Play your favorite meme sounds using MemeSoundboard!\n" + link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via.."));
                break;
            case R.id.stop_action_bar_button:
                soundManager.stopSounds();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        soundManager.destroy();
    }
}
