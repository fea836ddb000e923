/*
 * Loads numbered assets (base name plus ".1", ".2", and so on) into SQLite inside a single
 * transaction. Each newline-terminated line is wrapped in the activity's insert prefix and suffix
 * and executed. Assets are read in 40 KB chunks. A line cut off at a chunk edge has its bytes
 * moved to the start of the buffer, and inputOffset tells the next read where to append. The first
 * asset that fails to open ends the import, after which the transaction is committed and
 * backgroundHandler gets message 0.
 */
package com.fentevio.koojast;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import ir.github.mylib.mytoast.SuperToastTop;

import java.io.InputStream;

final class DatabaseImportTask implements Runnable {

    final MainActivity activity;

    DatabaseImportTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Session session = activity.session;
        // import assets into database
        String leftOvers = "";
        InputStream inputStream = null;
        int inputOffset = 0;
        String insertToPrefix = activity.insertPrefix;
        String insertToSuffix = activity.insertSuffix;
        AssetManager assetManager = activity.assets;
        SQLiteDatabase sqliteDb = activity.database;
        String assetBaseName = activity.dbFileName;
        // 40 * 1024 = 40960 bytes per read, including any bytes carried over from the previous
        // read.
        byte[] loaderBuffer = new byte[1024 * 40];
        // One transaction for every insert; the commit at the end runs even when the loop stops
        // early on an error, so a partial import is kept.
        sqliteDb.execSQL("begin transaction;");
        int nextAssetInputIndex = 1;
        // Read an asset, then parse the data
        int readBuffSize = loaderBuffer.length;
        assetLoop:
        while (true) {
            try {
                // Numbering starts at 1, and any failure to open is taken as "no more parts".
                inputStream = assetManager.open(assetBaseName + "."
                        + nextAssetInputIndex);
                nextAssetInputIndex++;
            } catch (Exception e2) {
                break; // all done importing
            }
            while (true) {
                int readBytes;
                String dataBlock;
                String[] records;
                int totalRecords;
                try {
                    readBytes = inputStream.read(loaderBuffer,
                            inputOffset, readBuffSize - inputOffset);
                    // inputOffset is not reset here, so a final line without a trailing newline
                    // stays in the buffer and is joined to the first bytes of the next asset.
                    if (readBytes == -1) { // EOF, go on with the next asset
                        inputStream.close();
                        continue assetLoop;
                    }
                    // Decoding starts at 0, so the bytes carried over from the last chunk are
                    // re-joined with the new ones.
                    dataBlock = new String(loaderBuffer, 0,
                            readBytes + inputOffset, "utf-8");
                    // combine contents of last read with new data
                    if (!leftOvers.equals("")) {
                        dataBlock = leftOvers + dataBlock;
                    }
                    // split drops trailing empty strings, so the last element is a partial line
                    // unless the block ends with a newline. For example, "a\nb\nc" gives [a,b,c]
                    // with 2 complete records, while "a\nb\n" gives [a,b] with 2.
                    records = dataBlock.split("\n");
                    totalRecords = records.length - 1;
                    if (dataBlock.endsWith("\n")) {
                        totalRecords = records.length;
                    }
                } catch (Exception exc3) {
                    // A read or decode failure abandons all remaining assets but still reaches the
                    // commit.
                    break assetLoop;
                }
                for (int recordIndex = 0; recordIndex < totalRecords; ++recordIndex) {
                    try {
                        String singleEntry = records[recordIndex];
                        String sqlCommand = insertToPrefix + singleEntry
                                + insertToSuffix;
                        // Each line is pasted verbatim between prefix and suffix; an empty line
                        // between two newlines becomes prefix+suffix and, if it fails, is skipped
                        // like any other bad row.
                        sqliteDb.execSQL(sqlCommand);
                    } catch (Exception exc) {
                        // ignore rows that fail to insert
                    }
                }
                // reset offset at EOL
                if (dataBlock.endsWith("\n")) {
                    inputOffset = 0;
                    continue;
                }
                // cache the leftover bytes
                try {
                    if (records.length == 1) {
                        inputStream.available();
                    }
                    // look backwards for the last newline, after which the unexecuted piece starts
                    int indexOfLastNewline = readBytes + inputOffset - 1;
                    while (indexOfLastNewline >= 0 && loaderBuffer[indexOfLastNewline] != '\n') {
                        indexOfLastNewline--;
                    }
                    if (indexOfLastNewline < 0) {
                        // still nothing! find where the trailing
                        // run of printable characters starts
                        int printableRunStart;
                        // Walks back over bytes in the printable ASCII range 32..126 to find where
                        // the trailing unfinished run begins.
                        for (printableRunStart = readBytes + inputOffset - 1; printableRunStart >= 0
                                && loaderBuffer[printableRunStart] >= 32
                                && loaderBuffer[printableRunStart] <= 126; printableRunStart--) {
                        }
                        // Bytes before that run are decoded into leftOvers, which are prepended to
                        // the next dataBlock. The run after it is moved to the buffer start.
                        String processed = new String(loaderBuffer,
                                0, printableRunStart, "utf-8");
                        leftOvers = leftOvers + processed;
                        if (printableRunStart >= 0) {
                            int remainder2 = readBytes + inputOffset
                                    - printableRunStart - 1;
                            for (int k2 = 0; k2 < remainder2; ++k2) {
                                loaderBuffer[k2] = loaderBuffer[readBytes
                                        + inputOffset - remainder2
                                        + k2];
                            }
                            inputOffset = remainder2;
                            continue;
                        }
                        SuperToastTop errorToast = new SuperToastTop(activity);
                        errorToast
                                .setAnimations(SuperToastTop.Animations.FLYIN);
                        errorToast.setDuration(2000);
                        errorToast
                                .setBackground(SuperToastTop.Background.RED);
                        errorToast.setTextSize(20);
                        errorToast
                                .setText("error in reading data from assest,and put it into DB");
                        errorToast.show();
                        continue;
                    }
                    // For example, with 100 bytes filled and the last newline at index 89, the
                    // remainder is 10: bytes 90..99 move to 0..9 and the next read fills from
                    // index 10.
                    int remainder = readBytes + inputOffset
                            - indexOfLastNewline - 1;
                    for (int k = 0; k < remainder; ++k) {
                        loaderBuffer[k] = loaderBuffer[readBytes
                                + inputOffset - remainder + k];
                    }
                    leftOvers = "";
                    inputOffset = remainder;
                } catch (Exception exc2) {
                    try {
                        SuperToastTop errorToast = new SuperToastTop(activity);
                        errorToast.setAnimations(SuperToastTop.Animations.FLYIN);
                        errorToast.setDuration(2000);
                        errorToast.setBackground(SuperToastTop.Background.RED);
                        errorToast.setTextSize(20);
                        errorToast
                                .setText("error in reading data from assest,and put it into DB");
                        errorToast.show();
                    } catch (Exception exc4) {
                        break assetLoop;
                    }
                }
            }
        }
        sqliteDb.execSQL("commit transaction;");
        // Message 0 tells the activity's background handler the import loop has ended.
        activity.backgroundHandler.sendEmptyMessage(0);
    }
}
