// Stand-in for the native video engine's transcoder (hl.productor, not served): instead of a video it writes one line saying what it was asked, as the preview player's export stand-in does.
package hl.productor.fxlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Transcoder {

    /**
     * Writes outputPath from inputPath: the ranges (start and end in ms of the source, in pairs)
     * joined, at width x height (0 x 0 keeps the source's size), at the speed given (0 none),
     * reversed or not, or only its audio, at the pitch given (0 none). The line reads "stand-in
     * transcode SOURCE 0-4000ms,... WxH speed N [reversed] [audio only] [pitch P]". False when there
     * is no source or the file cannot be written.
     */
    public static boolean transcode(String inputPath, String outputPath, int[] ranges, int width,
            int height, int speed, boolean reversed, boolean audioOnly, double pitch) {
        if (inputPath == null || !new File(inputPath).isFile()) {
            return false;
        }
        StringBuilder text = new StringBuilder("stand-in transcode " + inputPath + " ");
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            text.append(i == 0 ? "" : ",").append(ranges[i]).append('-').append(ranges[i + 1]).append("ms");
        }
        text.append(" " + width + "x" + height + " speed " + speed);
        text.append(reversed ? " reversed" : "").append(audioOnly ? " audio only" : "");
        text.append(pitch != 0 ? " pitch " + pitch : "").append('\n');
        File output = new File(outputPath);
        if (output.getParentFile() != null) {
            output.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(output)) {
            out.write(text.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
