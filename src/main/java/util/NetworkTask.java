package util;

import android.os.Handler;
import android.os.Message;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a cache file and hands its text (null when there is none) to the handler (what=1), or writes content to it. */
public class NetworkTask implements Runnable {

    private final File file;
    private final boolean read;
    private final boolean write;
    private final String content;
    private final Handler handler;

    public NetworkTask(File file, boolean read, boolean write, String content, Handler handler) {
        this.file = file;
        this.read = read;
        this.write = write;
        this.content = content;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Read and write are independent, and both may be set.
            if (read) {
                // An absent or empty cache still answers, with no text, so the caller can show its offline state.
                String text = file != null && file.exists()
                        ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
                handler.sendMessage(handler.obtainMessage(1, text));
            }
            // Runs after the read, so a task doing both reports the old content.
            if (write && file != null && content != null) {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // After a failed read no message is sent, so the handler never hears back.
            Logger.error(String.valueOf(file), e);
        }
    }
}
