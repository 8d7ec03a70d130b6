package util;

import android.os.Handler;
import android.os.Message;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a cache file and hands its text to the handler (what=1), or writes content to it. */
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
        if (file == null) {
            return;
        }
        try {
            if (read && file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (!StringUtils.isEmpty(text)) {
                    handler.sendMessage(handler.obtainMessage(1, text));
                }
            }
            if (write && content != null) {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Logger.error(file.getPath(), e);
        }
    }
}
