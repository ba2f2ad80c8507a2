/*
 * Builds one sound button from sound_view_layout, an image button with a text label. Pressing the
 * button shows the pressed image and plays the stored raw resource through the hosting activity's
 * SoundManager; releasing or cancelling restores the normal image.
 */
package benjamin.peng.summit.memesoundboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
   LinearLayout that contains an ImageButton and TextView.
 */
public class SoundView extends LinearLayout implements View.OnTouchListener{

    /**
     * Static, so all views share it; each constructor loads the font asset again and replaces it.
     */
    private static Typeface typeface;
    private MainActivity activity;
    private ImageButton button;
    private TextView textView;
    private int id;

    public SoundView(Context context, String soundName, int resource){
        super(context);
        //Set typeface
        typeface = Typeface.createFromAsset(context.getAssets(), "ClearSans.ttf");

        View view = inflate(context, R.layout.sound_view_layout, this);
        textView = view.findViewById(R.id.sound_text_view);
        textView.setTypeface(typeface);
        textView.setText(soundName);

        //If text is longer than 15 characters, use a smaller text size
        textView.setTextSize(16);
        // The name check forces the smaller size for that one label even at 15 characters or
        // fewer.
        if(textView.getText().length()>15||soundName.equals("Disgustang"))
            textView.setTextSize(14);

        // The context must be a MainActivity or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
        this.id = resource;

        button = view.findViewById(R.id.sound_image_button);
        button.setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ObjectAnimator animation = ObjectAnimator.ofFloat(button, "alpha", 0.2f, 1f);
        animation.setDuration(400);
        animation.start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            button.setImageResource(R.drawable.button_pressed);
            activity.getSoundManager().playSound(id);
        }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            button.setImageResource(R.drawable.button);
        }
        // Returning true consumes the down event, which lets the later up or cancel reach this
        // listener and reset the image.
        return true;
    }
}
