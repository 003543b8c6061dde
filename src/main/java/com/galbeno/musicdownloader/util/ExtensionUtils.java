/*
 * Maps the stored play-quality preference to an audio type string and to a display label.
 */
package com.galbeno.musicdownloader.util;

import android.content.Context;

import com.galbeno.musicdownloader.R;

public class ExtensionUtils {
    public static String getPlayAudioType() {
        String audio_type;
        int playKeyValue = SPUtils.getInstance().getIntPlayKeyValue();
        // Values 0 and 1 select mp31 and mp32, 2 selects ogg, and any other stored value falls
        // back to mp31.
        if (playKeyValue == 0) {
            audio_type = "mp31";
        } else if (playKeyValue == 1) {
            audio_type = "mp32";
        } else if (playKeyValue == 2) {
            audio_type = "ogg";
        } else {
            audio_type = "mp31";
        }

        return audio_type;
    }
    public static String getPlayAudioName(Context context,int value) {
        // Unknown values fall back to the auto label, like value 0.
        if (value == 0) {
            return context.getString(R.string.audio_type_auto);
        } else if (value == 1) {
            return context.getString(R.string.audio_type_common);
        } else if (value == 2) {
            return context.getString(R.string.audio_type_high);
        } else {
            return context.getString(R.string.audio_type_auto);
        }
    }


}
