/*
 * Keeps a per-museum disk cache of downloaded exhibit packages under the app cache directory and
 * exposes their contents. downloadZipFile runs an AsyncTask that streams a zip into the cache
 * folder. onPostExecute then starts a worker thread that runs unzip into a sibling folder. After a
 * successful extract, unzip calls initCache, which rescans that folder and rebuilds cacheMap from
 * each subfolder's details.json. The query methods (getMapping, checkHasCache, checkNeedUpdate,
 * deleteCache) look entries up in cacheMap, where museum id 1 is always written as "0". getImage
 * and getFileUrl instead resolve files straight from disk.
 */
package com.briravio.mmgs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    Context context;
    /**
     * Chooses the cache root exhibit_cache_<museum_id> that initCache scans and that deleteCache
     * uses as its root.
     */
    int museum_id;
    /**
     * Keys are subfolder names such as "0_5" or "3_7"; values are the parsed details.json of that
     * folder. The object is replaced wholesale by every initCache call.
     */
    JSONObject cacheMap;
    /**
     * One dialog per manager, shared by the download task, which shows it, and by unzip, which
     * updates its progress and dismisses it.
     */
    ProgressDialog unzippd;

    String foldername = "exhibit_cache";

    public CacheManager(Context c, int museumId){

        context = c;
        museum_id = museumId;


        // Runs before the dialog is built and only needs context and museum_id, so cacheMap is
        // ready as soon as the constructor returns.
        initCache();

        unzippd = new ProgressDialog(context);

        SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Any value other than 0, 1 or 2, including the -1 default, matches no case and leaves the
        // dialog's title and message unset.
        int Language = prefs.getInt("Language", -1); //-1 : no setting

        switch(Language) {
            case 0: //English

                unzippd.setTitle("Unzipping...");
                unzippd.setMessage("Please wait.");

                break;
            case 1: //Traditional
                unzippd.setTitle("解壓中...");
                unzippd.setMessage("請耐心等候");

                break;
            case 2: //Simplified
                unzippd.setTitle("解压中...");
                unzippd.setMessage("请耐心等候");
                break;
        }

        unzippd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        unzippd.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
        unzippd.setCancelable(false);

    }


    /**
     * Runs on the worker thread started by onPostExecute, with one progress step per zip entry.
     * The finally block dismisses the dialog and deletes the zip whether or not extraction
     * succeeded. On any exception it posts a failure dialog and returns without calling initCache.
     * On success it falls through to initCache so the new folder appears in cacheMap.
     */
    private void unzip(String zipFilePath, String destDirectory){
        try {
            File destDir = new File(destDirectory);
            if (!destDir.isDirectory()) {
                destDir.mkdirs();
            }

            ZipFile zipFile = new ZipFile(zipFilePath);
            // The ZipFile is opened only to count entries, which gives the progress maximum. For
            // example, a zip with 40 entries, directories included, moves the bar 1/40 per entry.
            int total_num = zipFile.size();
            zipFile.close();

            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));

            unzippd.setMax(total_num);
            unzippd.setProgress(0);

            try {
                ZipEntry entry = null;
                int unzipped_num = 0;

                while((entry= zipIn.getNextEntry()) != null) {
                    // Rejects an entry whose name contains "../" by throwing. This skips the rest
                    // of the archive and goes to the outer catch, which shows the failure dialog.
                    if(entry.getName().contains("../")) {
                        throw new Exception("Found an unsafe zip file extraction path.");
                    }

                    String filePath = destDirectory + File.separator + entry.getName();
                    if (entry.isDirectory()) {
                        // if the entry is a directory, make the directory
                        File dir = new File(filePath);
                        // Throws IllegalStateException when the canonical path falls outside
                        // destDirectory. The outer catch turns this into the same failure dialog
                        // as any other extraction error.
                        validateFilenameInDir(filePath, destDirectory);
                        if(!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {

                        // if the entry is a file, extracts it
                        File dstFile = new File(filePath);

                        // Zip files may list a file before, or without, its directory entry, so
                        // the parent folders are created here as needed.
                        File parentDir = new File(dstFile.getParent());
                        if(!parentDir.exists())
                        {
                            parentDir.mkdirs();
                        }

                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath, false));
                        validateFilenameInDir(filePath, destDirectory);
                        try {
                            byte[] bytesIn = new byte[1024];
                            int read = 0;
                            // Copies the current entry in 1024-byte chunks. ZipInputStream.read
                            // returns -1 at the end of the current entry, not at the end of the
                            // archive.
                            while((read = zipIn.read(bytesIn, 0, 1024)) >= 0) {
                                bos.write(bytesIn, 0, read);
                            }
                            zipIn.closeEntry();
                        } finally {
                            bos.close();
                        }
                    }


                    unzipped_num += 1;

                    unzippd.setProgress(unzipped_num);
                }
            } finally {
                zipIn.close();

                unzippd.dismiss();
                // Deleting here means a failed extract also removes the downloaded zip, so a retry
                // has to download it again.
                new File(zipFilePath).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // unzip runs on a worker thread: the dialogs are handled on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    unzippd.dismiss();
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm);
                    TextView content = (TextView) dialog.findViewById(R.id.content);

                    Button button = (Button) dialog.findViewById(R.id.confirm);


                    SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    int Language = prefs.getInt("Language", -1); //-1 : no setting

                    switch(Language){
                        case 0: //English
                            content.setText("Fail to upzip zipfile.");
                            button.setText("Confirm");
                            break;
                        case 1: //Traditional
                            content.setText("解壓壓縮檔失敗");
                            button.setText("確定");
                            break;
                        case 2: //Simplified
                            content.setText("解压压缩档失败");
                            button.setText("确定");
                            break;
                    }

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
            return;
        }

        initCache();
    }

    /**
     * Resolves both paths with getCanonicalPath, which collapses "." and ".." and follows
     * symlinks, then does a string prefix test. For example, dest /c/x with entry "m/a.png" gives
     * /c/x/m/a.png and is returned. A name resolving to /c/y/a.png throws.
     */
    public String validateFilenameInDir(String filename, String dirString) throws IOException {
        File file = new File(filename);
        File dir = new File(dirString);
        String canonicalPath = file.getCanonicalPath();
        String canonicalID = dir.getCanonicalPath();
        if (canonicalPath.startsWith(canonicalID)) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("This file is outside the intended extraction directory.");
        }
    }
    /**
     * Posts to the main looper so a worker thread such as unzip's can change the dialog text.
     */
    private void updateMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                unzippd.setMessage(message);
            }
        });
    }




    /**
     * Memory-maps the whole file read-only and decodes it with the platform default charset. It
     * returns null when the file cannot be read or when its text is not a JSON object; exceptions
     * are only printed.
     */
    public JSONObject readMappingJSON(String json_path) {

        File mappingFile = new File(json_path);
        String JSONString = null;

        try {
            FileInputStream mappingInputStream = new FileInputStream(mappingFile);
            FileChannel fc = mappingInputStream.getChannel();
            MappedByteBuffer jsonByteBuffer= fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            JSONString = Charset.defaultCharset().decode(jsonByteBuffer).toString();
            mappingInputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }



        // A null JSONString means the read above failed, for example because details.json does not
        // exist.
        if (!(JSONString == null)) {
            try {
                return new JSONObject(JSONString);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        } else {
            return null;
        }
    }

    /**
     * Rebuilds cacheMap from scratch for this manager's museum only. Each subdirectory becomes a
     * key and plain files such as leftover zips are skipped. org.json's put with a null value
     * removes the key, so a folder whose details.json is missing or invalid gets no entry. Such a
     * folder then counts as uncached.
     */
    private void initCache(){
        cacheMap = new JSONObject();
        String dirPath = context.getCacheDir() + "/" + foldername + "_" + museum_id + "/";
        Log.d("Files", "Path: " + dirPath);
        File directory = new File(dirPath);

        if (!directory.exists()){
            // Created first so that listFiles below returns an array rather than null for a fresh
            // install.
            directory.mkdirs();

        }
        File[] files = directory.listFiles();
        Log.d("Files", "Size: "+ files.length);
        for (int i = 0; i < files.length; i++){
            if (files[i].isDirectory()){
                Log.d("Files", "FileName:" + files[i].getName());
                try {
                    cacheMap.put(files[i].getName(), readMappingJSON(files[i].getPath()+"/details.json"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }
    }

    /**
     * Turns the ids into strings because the AsyncTask takes only String varargs. The order is
     * url, museum id, exhibition id, matching the f_url indices in doInBackground.
     */
    public void downloadZipFile(String zipurl, int m_id, int exhibition_id){

        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL();
        String museum_id = String.valueOf(m_id);
        String exhibition = String.valueOf(exhibition_id);
        downloadFileFromURL.execute(zipurl, museum_id, exhibition);

    }


    /**
     * Downloads one zip on a background thread and reports percent progress. It returns the local
     * zip path, or null on failure, to onPostExecute on the main thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read again in onPostExecute to build the extract folder. This
         * relies on AsyncTask running the two in that order.
         */
        String museum_id;
        String exhibition_id;
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);

            SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int Language = prefs.getInt("Language", -1); //-1 : no setting

            switch(Language) {
                case 0: //English

                    pd.setTitle("Downloading...");
                    pd.setMessage("Please wait.");

                    break;
                case 1: //Traditional
                    pd.setTitle("下載中...");
                    pd.setMessage("請耐心等候");

                    break;
                case 2: //Simplified
                    pd.setTitle("下载中...");
                    pd.setMessage("请耐心等候");
                    break;
            }

            // Progress is expressed as a percentage, matching the values computed in
            // doInBackground.
            pd.setMax(100);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


            pd.setInverseBackgroundForced(true);

            pd.setCancelable(false);
            pd.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
            pd.show();
        }



        @Override
        protected String doInBackground(String... f_url) {

            museum_id = f_url[1];
            exhibition_id = f_url[2];

            try {

                String zipFilePath = null;
                String dirPath = context.getCacheDir() + "/" + foldername +"_"+ museum_id +"/";

                // Museum 1 packages are stored with a "0_" prefix. For example, museum 1 and
                // exhibition 5 give exhibit_cache_1/0_5.zip, while museum 3 and exhibition 7 give
                // exhibit_cache_3/3_7.zip.
                if (museum_id.equals("1")) {
                    zipFilePath = dirPath + "0_" + exhibition_id +".zip";
                } else {
                    zipFilePath = dirPath + museum_id + "_" + exhibition_id + ".zip";
                }


                File directory = new File(dirPath);

                if (!directory.exists()){
                    directory.mkdirs();
                }

                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Only the content length is taken from this connection. The bytes below are read
                // through url.openStream(), which opens its own connection to the same URL.
                connection.connect();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file

                InputStream input = new BufferedInputStream(url.openStream());

                OutputStream output = new FileOutputStream(zipFilePath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Percent is total*100/fileLength computed in long arithmetic. For example,
                    // 524288 bytes read of 2097152 publishes "25".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / fileLength));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();



                // Reaching here means the stream was fully copied. The path then becomes the
                // argument of onPostExecute.
                return zipFilePath;
            } catch (Exception e) {

                // The dialog is dismissed here from the background thread; onPostExecute also
                // dismisses it when null is returned.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                if(pd != null)
                    pd.dismiss();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pd.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(final String zipurl) {
            if(pd != null)
                pd.dismiss();

            if(zipurl != null && !zipurl.isEmpty()) {

                // The unzip dialog is shown here on the main thread, before the worker thread
                // starts, so unzip only has to update and dismiss it.
                unzippd.show();

                // Extraction runs on a plain thread to keep file I/O off the UI thread. The target
                // folder name matches the zip name without ".zip", such as 0_5 or 3_7, which
                // initCache later uses as the cacheMap key.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Unzip

                        try {
                            if (museum_id.equals("1")) {
                                unzip(zipurl, context.getCacheDir() + "/" + foldername +"_"+ museum_id + "/0_" + exhibition_id);
                            } else {
                                unzip(zipurl, context.getCacheDir() + "/" + foldername +"_"+ museum_id + "/" + museum_id + "_" + exhibition_id);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }else{
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm);
                TextView content = (TextView) dialog.findViewById(R.id.content);

                Button button = (Button) dialog.findViewById(R.id.confirm);

                SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                int Language = prefs.getInt("Language", -1); //-1 : no setting

                switch(Language){
                    case 0: //English
                        content.setText("Fail to download zipfile.");
                        break;
                    case 1: //Traditional
                        content.setText("下載壓縮檔失敗");
                        break;
                    case 2: //Simplified
                        content.setText("下载压缩档失败");
                        break;
                }
                // The button text is "OK" for every language, unlike the unzip failure dialog,
                // which localises it.
                button.setText("OK");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(false);
                dialog.show();

            }


        }

    }


    /**
     * Museum 1 is rewritten to 0 to match folder keys such as "0_5". The mapping is stored as a
     * JSON string under "mapping_str" inside details.json, so it is parsed a second time here. It
     * returns null when there is no entry or either lookup or parse fails.
     */
    public JSONObject getMapping(int museum_id, int exhibition_id) {

        if (museum_id == 1) {
            museum_id = 0;
        }

        if (cacheMap.has(museum_id + "_" + exhibition_id)) {
            try {
                JSONObject map_details = cacheMap.getJSONObject(museum_id + "_" + exhibition_id);
                return new JSONObject(map_details.getString("mapping_str"));
            } catch (JSONException e) {
                e.printStackTrace();


            }
        }
        return null;
    }

    /**
     * Builds the file path directly instead of going through cacheMap. The root folder keeps the
     * real museum id, while the package folder uses "0_" for museum 1, for example
     * exhibit_cache_1/0_5/<map_id>/<path>. It returns null when the file is absent;
     * BitmapFactory.decodeFile also yields null for data it cannot decode.
     */
    public Bitmap getImage(int museum_id, int exhibition_id, int map_id, String path){
        File file;

        if (museum_id == 1){
            file = new File(context.getCacheDir() + "/" + foldername +"_"+ museum_id + "/" + "0_" + exhibition_id + "/" + map_id + "/" + path);
        } else {
            file = new File(context.getCacheDir() + "/" + foldername +"_"+ museum_id + "/" + museum_id + "_" + exhibition_id + "/" + map_id + "/" + path);
        }


        Bitmap myBitmap = null;
        if (file.exists()) {
            myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return myBitmap;
        }else {
            return null;
        }

    }

    /**
     * Uses the same path rule as getImage but only checks existence and returns the absolute path,
     * or null.
     */
    public String getFileUrl(int museum_id, int exhibition_id, int map_id, String path) {
        File file;

        if (museum_id == 1) {
            file = new File(context.getCacheDir() + "/" + foldername +"_"+ museum_id + "/" + "0_" + exhibition_id + "/" + map_id + "/" + path);
        } else {
            file = new File(context.getCacheDir() + "/" + foldername + "_" + museum_id + "/" + museum_id + "_" + exhibition_id + "/" + map_id + "/" + path);
        }


        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Defaults to true, so a missing entry, missing field or unparsable timestamp all report that
     * an update is needed. It gives false only when both "yyyy-MM-dd HH:mm:ss" values parse and
     * the cached one is not earlier. Equal timestamps therefore give false.
     */
    public Boolean checkNeedUpdate(int museum_id, int exhibition_id, String updated_at){
        Boolean needUpdate = true;
        if (museum_id == 1){
            museum_id = 0;
        }
        if (cacheMap.has(museum_id + "_" + exhibition_id)) {
            try {
                JSONObject mappingDetails = cacheMap.getJSONObject(museum_id + "_" + exhibition_id);
                String mappingUpadated = mappingDetails.getString("updated_at");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                try {
                    Date mappingUpdated = sdf.parse(mappingUpadated);
                    Date dbUpdated = sdf.parse(updated_at);

                    if (mappingUpdated.before(dbUpdated)) {
                        needUpdate = true;
                    } else {
                        needUpdate = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        return needUpdate;
    }

    /**
     * Only checks for a key in cacheMap. A folder whose details.json failed to load has no key, so
     * it reports false here.
     */
    public Boolean checkHasCache(int museum_id, int exhibition_id){
        Boolean hasCache = false;
        if (museum_id == 1){
            museum_id = 0;
        }
        if (cacheMap.has(museum_id + "_" + exhibition_id)) {
            hasCache = true;
        }
        return hasCache;
    }


    /**
     * The root folder comes from this manager's own museum_id field, while the package folder name
     * comes from the argument with 1 mapped to 0. The cacheMap key is removed even if the folder
     * was already gone. It returns false only when there was no entry.
     */
    public Boolean deleteCache(int museum_id, int exhibition_id){
        if (museum_id == 1){
            museum_id = 0;
        }

        if (cacheMap.has(museum_id + "_" + exhibition_id)) {
            File deletedDirectory = new File(context.getCacheDir() + "/" + foldername + "_" + this.museum_id + "/" + museum_id + "_" + exhibition_id);
            if (deletedDirectory.exists()) {
                deleteRecursive(deletedDirectory);
            }
            cacheMap.remove(museum_id + "_" + exhibition_id);
            return true;
        } else {

            return false;
        }
    }

    /**
     * Deletes children before their parent because File.delete does not remove a directory that
     * still has contents. Failures of individual deletes are ignored.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


}
