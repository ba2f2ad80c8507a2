package benjamin.peng.summit.memesoundboard;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Maps raw resource ids to SoundPool sample ids, and counts finished loads so the activity knows
 * which view to show next.
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener{

    /**
     * At most 10 streams play at once.
     */
    public static final int MAX_STREAMS = 10;

    private MainActivity context;
    private SoundPool soundPool;
    private AudioManager manager;

    private SparseIntArray soundMap;
    private SparseBooleanArray loaded;
    private boolean done = false;

    private int soundsLoaded;

    public SoundManager(Context context){
        manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //Build SoundPool depending on Android version.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(MAX_STREAMS).build();
        }
        else
            soundPool= new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(this);

        // The context must be a MainActivity, or this cast throws.
        this.context = (MainActivity) context;
        soundMap = new SparseIntArray();
        loaded = new SparseBooleanArray();
        soundsLoaded = 0;
    }

    /**
     * Keyed by raw resource id. Loading the same id again replaces the stored sample id.
     */
    public synchronized void loadSound(int id){
        //Load sound and store into SparseIntArray.
        soundMap.put(id, soundPool.load(context, id, 1));
    }

    public synchronized void playSound(int id){
        if(loaded.get(soundMap.get(id))){
            // The play arguments are sample id, left volume, right volume, priority 1, loop 0
            // (play once) and rate 1.0.
            if(id == R.raw.dankstorm||id == R.raw.somemilk)
                soundPool.play(soundMap.get(id), .21f,.12f, 1, 0, 1.0f);
            else if(id == R.raw.flute||id == R.raw.mom_get_the_camera) //First filter for low amplitude sound files.
                soundPool.play(soundMap.get(id), 0.17f, 0.1f, 1, 0, 1.0f);
            else if(id == R.raw.yeahboi)
                soundPool.play(soundMap.get(id), 0.16f, 0.25f, 1, 0, 1.0f);
            else if(id == R.raw.crippling||id == R.raw.computer) //OP sound file - get rid of loudness
                soundPool.play(soundMap.get(id), .35f, .25f, 1, 0, 1.0f);
            else if(id ==R.raw.sike||id == R.raw.fine||R.raw.expose_him == id || id== R.raw.fine || id == R.raw.longwae) //Second filter for medium amplitude sound files (minus dud files).
                soundPool.play(soundMap.get(id), 0.45f, 0.3f, 1, 0, 1.0f);
            else if(id==R.raw.wrong||id==R.raw.cheesecake||id==R.raw.noice||id==R.raw.familiarfaces)
                soundPool.play(soundMap.get(id), .62f, .21f, 1, 0, 1.0f);
            else
                soundPool.play(soundMap.get(id), .31f, .21f, 1, 0, 1.0f);
        }
    }

    public void stopSounds(){
        // Pauses every active stream in the pool.
        soundPool.autoPause();
    }

    public void destroy(){
        soundPool.release();
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The view index is just the completion count, so the third finished load shows view 2,
        // even if that load failed. Only a sample that loaded with status 0 plays.
        loaded.put(sampleId, status == 0);
        context.addSoundLoadedToView(soundsLoaded);
        soundsLoaded++;
    }
}
