package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenvorix.spk.R;
import com.fenvorix.spk.doubao.ui.widget.VoiceWaveView;

/**
 * Voice input dialog of the AI chat and the AI helper tab: a sound wave that follows the volume while listening, then
 * "recognizing" and the text recognized so far.
 */
public class LoadingDialog extends Dialog {

    public final VoiceWaveView waveView;
    public final TextView statusView;
    public final TextView textView;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_ai_voice);
        setCanceledOnTouchOutside(false);
        waveView = findViewById(R.id.voice_wave);
        statusView = findViewById(R.id.tv_voice_status);
        textView = findViewById(R.id.tv_voice_text);
    }

    /** Listening: the wave moves with the volume. */
    public void showListening() {
        statusView.setText(R.string.ai_voice_listening);
        textView.setText("");
        waveView.startAnimation();
    }

    /** Recording stopped: waits for the final text. */
    public void showRecognizing() {
        statusView.setText(R.string.ai_voice_recognizing);
        waveView.stopAnimation();
    }

    /** The text recognized so far (the second value, the language or request id, is not shown). */
    public void updateResult(String text, String extra) {
        textView.setText(text);
    }

    public void updateVolume(int volume) {
        waveView.setVolume(volume);
    }

    @Override
    public void dismiss() {
        waveView.stopAnimation();
        super.dismiss();
    }
}
