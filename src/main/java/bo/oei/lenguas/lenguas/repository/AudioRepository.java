package bo.oei.lenguas.lenguas.repository;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import bo.oei.lenguas.lenguas.R;
import bo.oei.lenguas.lenguas.helpers.AnswerCallback;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.ResponseBody;

/**
 * Short right/wrong effects go through the SoundPool, word clips through a MediaPlayer that holds
 * transient audio focus while it plays; downloaded word clips are kept under the app files
 * directory.
 */
public class AudioRepository {

    private final SoundPool soundPool;
    private final Context context;
    private final AudioManager audioManager;
    private final WebRepository wordAudioService;

    private MediaPlayer mediaPlayer;

    private int rightSoundId;
    private int wrongSoundId;

    // Listener para manejar los cambios en el foco de audio.
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // El foco fue otorgado. Volvemos al modo de reproducción.
                    mediaPlayer.start();
                    break;
                // All three loss kinds end the same way: the player is released and focus
                // abandoned, even when ducking would have been allowed.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Perdimos el foco por un largo tiempo. Detenemos la reproducción y liberamos recursos.
                    releaseMediaPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Perdimos el foco temporalmente. Detenemos la reproducción y liberamos recursos.
                    releaseMediaPlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Perdimos el foco temporalmente, pero podemos "reducir" el volumen.
                    // Por simplicidad, también detenemos la reproducción.
                    releaseMediaPlayer();
                    break;
            }
        }
    };

    public AudioRepository(Context context, SoundPool soundPool, WebRepository wordAudioService){

        this.soundPool = soundPool;
        this.context = context;
        this.wordAudioService = wordAudioService;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        loadSounds();
    }


    /**
     * Called once, from the constructor; the ids stored here are what playRightSound and
     * playWrongSound pass to play.
     */
    private void loadSounds(){
        rightSoundId = soundPool.load(context, R.raw.right, 1);
        wrongSoundId = soundPool.load(context, R.raw.wrong, 1);
    }

    /**
     * Libera los recursos del mediaPlayer y abandona el foco de audio.
     * El mediaPlayer no se puede usar.
     */
    private void releaseMediaPlayer() {
        // The field still points at the released instance afterwards, so a new player must be
        // created before the next playback.
        if (mediaPlayer != null) {
            // Released the mediaPlayer resources.
            mediaPlayer.release();

            // Abandonamos el foco de audio
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Crea un mediaPlayer nuevo, lo reinicia y lo libera,
     * y abandona el foco de audio.
     */
    public void resetMediaPlayer() {
        try {
            // Leaves mediaPlayer pointing at a released instance; any failure here, including a
            // null from create, is only logged.
            releaseMediaPlayer();
            mediaPlayer = MediaPlayer.create(context, R.raw.right);
            mediaPlayer.reset();
            mediaPlayer.release();

            // Abandonamos el foco de audio
            audioManager.abandonAudioFocus(focusListener);
        } catch (Exception e){
            Log.w("AudioRepository", "resetAndReleaseMediaPlayer: Error resetting media player");
        }
    }

    /**
     * Duration in milliseconds; 1000 (one second) whenever the call throws, as with no player
     * created yet.
     */
    public long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e){
            // Si falla, asumimos 1 segundo
            return 1000;
        }
    }

    public void playRightSound(){
        // Full volume on both channels (1, 1), priority 1, no loop (0), normal rate (1).
        soundPool.play(rightSoundId, 1, 1, 1, 0, 1);
    }

    public void playWrongSound(){
        soundPool.play(wrongSoundId, 1, 1, 1, 0, 1);
    }

    public void playSound(Uri fileUri, AnswerCallback callback){
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(focusListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Without granted focus nothing plays and no callback method is ever called.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // We have audio focus now.
            startPlayback(fileUri, callback);
        }
    }

    private void startPlayback(Uri fileUri, AnswerCallback callback){
        // The previous player is released first so only one clip holds a player at a time.
        releaseMediaPlayer();
        mediaPlayer = MediaPlayer.create(context, fileUri);

        try {
            // onStart runs before start; if create returned null, start throws and the catch ends
            // in onError.
            callback.onStart();
            mediaPlayer.start();
            // On completion the player is released and focus abandoned before onComplete runs.
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackComplete(callback, mp));
        } catch (Exception e) {
            Log.w("AudioRepository", "playSound: Error playing sound", e);
            releaseMediaPlayer();
            callback.onError();
        }
    }

    private void onPlaybackComplete(AnswerCallback callback, MediaPlayer mp) {
        releaseMediaPlayer();
        callback.onComplete();
    }

    // Usa el audio guardado si existe; si no, lo descarga y lo guarda.
    public Single<File> loadWordAudio(String word) {
        // writeAudioFile builds the same name; both must stay equal or the saved file is never
        // found again.
        File wordAudioFile = new File(context.getFilesDir(), "word_audio_" + word);
        return Single.just(wordAudioFile)
                .filter(File::exists)
                .switchIfEmpty(downloadWordAudio(word).flatMap(response -> saveAudioResponse(word, response)))
                .retry(2L);
    }

    private io.reactivex.SingleSource saveAudioResponse(String word, ResponseBody response) throws Exception {
        return writeAudioFile(response, word);
    }

    private Single<ResponseBody> downloadWordAudio(String word) {
        return  wordAudioService
                .getWordAudio(word)
                .flatMap(wordAudioService::downloadMedia);
    }

    /**
     * Overwrites any existing file with the whole body; an exception is passed to Single.error instead of
     * being thrown.
     */
    private Single<File> writeAudioFile(ResponseBody response, String word) {
        File file;
        try {
            file = new File(context.getFilesDir(), "word_audio_" + word);

            // The body is read whole before the file is opened, so a failed download leaves no file.
            byte[] binaryData = response.bytes();

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(binaryData);
            }

            return Single.just(file);
        } catch (Exception e) {
            return Single.error(e);
        }
    }
}
