/*
 * Thread that runs "ps" and kills every other process whose listing line contains this app's
 * package name, leaving the calling process alive. The header line determines which column holds
 * the PID. Standard error is merged into the output stream, and a ProcessStreamDrainer thread
 * reads the process's error stream alongside. IOException and InterruptedException are only
 * printed.
 */
package com.dorvinex.analysis;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

class ProcessKiller extends Thread {
    final BoardController boardController;
    final Context context;

    ProcessKiller(BoardController boardController, Context context) {
        super();
        this.boardController = boardController;
        this.context = context;
    }

    /**
     * Walks the header tokens looking for "PID" and returns the loop index where it is found. If
     * no match is reached, it returns 0.
     */
    private int findPidColumnIndex(String firstLine) {
        StringTokenizer headerTokenizer = new StringTokenizer(firstLine);
        for (int j = 0; j < headerTokenizer.countTokens(); j++) {
            String columnName = headerTokenizer.nextToken();
            if ("PID".equals(columnName)) {
                return j;
            }
        }
        return 0;
    }

    @Override
    public void run() {
        super.run();
        String[] command = {
                "ps"
        };
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        try {
            process = processBuilder.redirectErrorStream(true).start();
            new Thread(new ProcessStreamDrainer(this, process)).start();
            InputStream in = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in), 16);
            String firstLine = br.readLine();
            // When the header line is null or empty, the PID is assumed to sit in the second
            // column, index 1.
            int pidColumn = 1;
            if(!TextUtils.isEmpty(firstLine))
            {
                pidColumn = findPidColumnIndex(firstLine);
            }
            String line;
            // kill every other process of this app
            while ((line = br.readLine()) != null) {
                // The match is a substring match, so extra processes of the same package, such as
                // ":remote" ones, are also selected.
                if (line.contains(context.getPackageName())) {
                    StringTokenizer st = new StringTokenizer(line);
                    for (int j = 0; j < pidColumn; j++)
                        st.nextToken();
                    try {
                        int pid = Integer.parseInt(st.nextToken());
                        // The current process is excluded so that the thread does not kill itself.
                        // A non-numeric PID token skips that line.
                        if (pid != android.os.Process.myPid())
                            android.os.Process.killProcess(pid);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
            // The thread waits for "ps" to exit only after all of its output has been read.
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
