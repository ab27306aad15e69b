package org.zenladex.treesfamilies;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * All members are static and the class keeps no per-instance state; apart from DATE_FORMAT,
 * everything shared is read from or written to GeneralValues.
 */
public class GeneralUtils {
    /**
     * The pattern matches the eight-character string ReFormatDate returns, e.g. "19450509".
     * SimpleDateFormat is lenient by default, so a day that passes ReFormatDate's 1..31 check but
     * is too large for its month, such as 19450231, rolls into the next month instead of failing.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Resources.getSystem() gives whole-display metrics without needing a Context; the value is in
     * pixels for the current orientation, so width and height swap when the device rotates.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    /**
     * Same source as getScreenWidth, so the two always describe the same orientation.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    /**
     * Null or empty input gives "" rather than an exception; only the first character is
     * upper-cased, with the default locale, and the rest is kept, so "ivan" becomes "Ivan" and
     * "iVAN" becomes "IVAN".
     */
    public static String firstUpperCase(String word){
        if (word == null || word.isEmpty()) return "";
        return word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1);
    }
    /**
     * Returns the long side whatever the orientation: a 1080 x 1920 display gives 1920 in portrait
     * and in landscape.
     */
    public static int getScreenMax(){
        int Result = 0;
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        if (dm.widthPixels > dm.heightPixels) Result = dm.widthPixels;
        else Result = dm.heightPixels;
        return Result;
    }
    /**
     * JPEG at quality 100 drops any alpha channel; Base64.DEFAULT breaks the output into lines, so
     * the text contains newlines and is meant to be read back with the same flag.
     */
    public static String encodeImageToBase64(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality argument matters here because JPEG is lossy; a round trip through
        // decodeBase64ToImage will not reproduce the pixels exactly.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Base64.decode throws IllegalArgumentException on malformed Base64, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not an image, so callers
     * should expect either outcome.
     */
    public static Bitmap decodeBase64ToImage(String attachments){
        byte[] decodedString = Base64.decode(attachments, Base64.DEFAULT);
        // BitmapFactory detects the format from the bytes, so this also decodes the PNG text from
        // convertToBase64.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    /**
     * PNG is lossless and keeps transparency, which suits images such as the output of
     * getRoundedCornerBitmap; the quality value 100 is ignored for PNG.
     */
    public static String convertToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        return Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Same decoding as decodeBase64ToImage; the image format is detected from the data, so it
     * accepts the output of either encoder.
     */
    public static Bitmap convertToBitmap(String base64String) {
        byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
    /**
     * Produces a circular crop of the bitmap with a ring of the given color and width, on a
     * transparent canvas 8 pixels larger in each dimension, the image sitting at offset (4, 4).
     * For a 100 x 80 input the output is 108 x 88, and the circle is centred at (54, 44) with
     * radius 40.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int lineWidth){
        int widthLight = bitmap.getWidth();
        int heightLight = bitmap.getHeight();
        int radCX = (widthLight / 2);
        int radCY = (heightLight / 2);
        // Using the smaller half keeps the circle inside the image; for a non-square bitmap the
        // strips beyond the circle on the longer axis end up transparent.
        int radToUse = Math.min(radCY, radCX);
        // The stroke is centred on the circle's edge, so half of lineWidth lies outside it; the
        // 4-pixel margin keeps a ring up to 8 pixels wide inside the output along the shorter
        // side.
        Bitmap output = Bitmap.createBitmap(widthLight+8, heightLight+8, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas1 = new Canvas(output);
        // Transparent
        canvas1.drawARGB(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        // This filled circle is only a mask: a new Paint is opaque black, so its colour never
        // shows, only its alpha is used by the next step.
        canvas1.drawCircle(4+radCX, 4+radCY, radToUse, paint);
        // Draw original image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas1.drawBitmap(bitmap, 4, 4, paint);
        // Line border
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas1.drawCircle(4+radCX, 4+radCY, radToUse, paint);
        return output;
    }
    /**
     * Writes the bitmap as JPEG quality 100 to rsFileName, creating or truncating the file. A
     * failure to open, compress or close is printed and returns false.
     */
    public static Boolean saveBitmapJPEG(Bitmap rwBitmap, String rsFileName) {
        FileOutputStream out = null;
        try {
            // FileOutputStream creates the file or truncates an existing one, so the old content
            // never survives beneath a shorter new image.
            out = new FileOutputStream(rsFileName);
            if (!rwBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try{
                // Closing in finally releases the file whether or not compression succeeded; out
                // is null only when the constructor itself threw.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Reached only when opening, compressing and closing all succeeded.
        return true;
    }

    /**
     * Expects the eight-digit form from ReFormatDate, e.g. "19450509" gives 9 May 1945 at local
     * midnight; a string the shared DATE_FORMAT cannot parse gives null instead of an exception.
     */
    public static Date parseDate(String dateString) {
        Date Result = null;
        try {
            Result = DATE_FORMAT.parse(dateString);
        } catch (ParseException pe) {
            Result = null;
        }
        return Result;
    }
    /**
     * The three getters format the date with a one-field pattern in the default time zone and
     * parse the digits back: 9 May 1945 gives getDay 9, getMonth 5 and getYear 1945.
     */
    public static int getDay(Date Tanggal){
        SimpleDateFormat formatDate = new SimpleDateFormat("dd");
        String strDate = formatDate.format(Tanggal);
        return Integer.parseInt(strDate);
    }
    public static int getMonth(Date Tanggal){
        SimpleDateFormat formatDate = new SimpleDateFormat("MM");
        String strDate = formatDate.format(Tanggal);
        return Integer.parseInt(strDate);
    }
    public static int getYear(Date Tanggal){
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy");
        String strDate = formatDate.format(Tanggal);
        return Integer.parseInt(strDate);
    }

    /**
     * Compares calendar years only, ignoring month and day: 31 Dec 1999 to 1 Jan 2000 gives 1, and
     * the result is negative when Tanggal2 lies in an earlier year than Tanggal1.
     */
    public static int differYear(Date Tanggal1, Date Tanggal2){
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy");
        String strDate1 = formatDate.format(Tanggal1);
        int Tahun1 = Integer.parseInt(strDate1);
        String strDate2 = formatDate.format(Tanggal2);
        int Tahun2 = Integer.parseInt(strDate2);
        return Tahun2 - Tahun1;
    }

    /**
     * Month and year of a two-part date: the parts are matched to the format's fields without the
     * day, in their order; a field holding neither letter leaves the given value in place.
     */
    private static String[] monthYear(String[] sOrder, String[] sTuple, String month, String year) {
        List<String> sOrderMY = new ArrayList<String>();
        for (String field : sOrder) if (field.indexOf("d") == -1) sOrderMY.add(field);
        for (int i = 0; i < 2; i++) {
            if (sOrderMY.get(i).indexOf("M") != -1) month = sTuple[i];
            else if (sOrderMY.get(i).indexOf("y") != -1) year = sTuple[i];
        }
        return new String[]{month, year};
    }

    /**
     * Trims the entry, converts it with ReFormatDate, then parses with parseDate; as a side effect
     * GeneralValues.isFalidDate is updated. An empty entry becomes "99990101", i.e. 1 Jan 9999
     * rather than null, and a null argument throws on trim.
     */
    public static Date getStringDate(String tanggal){
        return parseDate(ReFormatDate(tanggal.trim()));
    }

    /**
     * Converts a date typed in GeneralValues.format to yyyyMMdd, choosing each part by the letter
     * in the matching format field. Missing parts default to day 01, month 01, year 9999. With
     * format "yyyy-MM-dd" and separator "-", "1945-05-09" gives "19450509", "1945-05" gives
     * "19450501" and "1945" gives "19450101". Four or more parts match no branch and give
     * "99990101".
     */
    public static String ReFormatDate(String inputDate){
        String Day = "01";
        String Month = "01";
        String Year = "9999";
        // Reset on every call so the flag is true only after the three-part branch; year-only and
        // month-year entries, and empty ones, leave it false.
        GeneralValues.isFalidDate = false;
        // The backslash makes a one-character separator such as "." or "/" literal in the regular
        // expression; without it "." would match every character. String.split also drops trailing
        // empty parts, so "1945-" counts as one part.
        String[] sOrder = GeneralValues.format.split("\\" + GeneralValues.DateSeparate);
        String[] sTuple = inputDate.split("\\" + GeneralValues.DateSeparate);
        // The empty branch keeps all defaults. Without it, "" would split into one empty part and
        // take the year-only branch, giving an empty year.
        if (inputDate.trim().length() == 0) {
        }
        else
            if (sTuple.length == 1){
                // --- только год
                Year = sTuple[0];
            }
            else
                if (sTuple.length == 2){
                    // --- только месяц и год
                    String[] monthYear = monthYear(sOrder, sTuple, Month, Year);
                    Month = monthYear[0];
                    Year = monthYear[1];
                    // --- В последней проверяем диапазон!!!!
                    int ValMonth = 0;
                    try {
                        ValMonth = Integer.parseInt(Month);
                    }
                    catch(NumberFormatException nfe) {
                    }
                    // A non-numeric month leaves ValMonth at 0 because the NumberFormatException
                    // is swallowed, so it is reset to "01" like an out-of-range value such as
                    // "13".
                    if (ValMonth < 1 || ValMonth > 12) Month = "01";
                }
                else
                    if (sTuple.length == 3){
                        // Each position is tested for d, then M, then y, so a format field such as
                        // "dd" or "MM" selects exactly one target; the year is never range-checked
                        // and is passed on as typed.
                        if (sOrder[0].indexOf("d") != -1) Day = sTuple[0];
                        else if (sOrder[0].indexOf("M") != -1) Month = sTuple[0];
                        else if (sOrder[0].indexOf("y") != -1) Year = sTuple[0];
                        if (sOrder[1].indexOf("d") != -1) Day = sTuple[1];
                        else if (sOrder[1].indexOf("M") != -1) Month = sTuple[1];
                        else if (sOrder[1].indexOf("y") != -1) Year = sTuple[1];
                        if (sOrder[2].indexOf("d") != -1) Day = sTuple[2];
                        else if (sOrder[2].indexOf("M") != -1) Month = sTuple[2];
                        else if (sOrder[2].indexOf("y") != -1) Year = sTuple[2];
                        // --- В последней проверяем диапазон!!!!
                        int ValDay = 0;
                        try {
                            ValDay = Integer.parseInt(Day);
                        }
                        catch(NumberFormatException nfe) {
                        }
                        // The check is per-month blind: "31" passes for any month, and an invalid
                        // day like 31 April is left to the lenient parse in parseDate.
                        if (ValDay < 1 || ValDay > 31) Day = "01";
                        int ValMonth = 0;
                        try {
                            ValMonth = Integer.parseInt(Month);
                        }
                        catch(NumberFormatException nfe) {
                        }
                        if (ValMonth < 1 || ValMonth > 12) Month = "01";
                        // Set only here, so a date counts as complete only when all three parts
                        // were present, even if day or month were reset to "01" above.
                        GeneralValues.isFalidDate = true;
                    }
        // Concatenated as year, month, day with no padding, so the result is eight characters only
        // when the parts were entered with two-digit day and month and a four-digit year.
        return Year + Month + Day;
    }

    /**
     * Turns a stored date in GeneralValues.format into display text, replacing the numeric month
     * with GeneralValues.SMonth3[month - 1]. With format "dd.MM.yyyy", "09.05.1945" gives "09 " +
     * SMonth3[4] + " 1945". The month part is parsed with Integer.parseInt without a guard, so the
     * format must contain an M field and the month must be digits, or a NumberFormatException
     * reaches the caller.
     */
    public static String FormatDateTime(String inputDate){
        String Day = "";
        String Month = "";
        String Year = "";
        // Same splitting rule as ReFormatDate; a one-character separator is matched literally.
        String[] sOrder = GeneralValues.format.split("\\" + GeneralValues.DateSeparate);
        String[] sTuple = inputDate.split("\\" + GeneralValues.DateSeparate);
        // Zero parts arise only from input made entirely of separators, e.g. "..", which is
        // returned unchanged; a one-part value such as "1945" is returned as it is.
        if (sTuple.length == 0) {
            return inputDate;
        }
        else
        if (sTuple.length == 1){
            // --- только год
            return sTuple[0];
        }
        else
        if (sTuple.length == 2){
            // --- только месяц и год: the format's fields without the day, in their order
            String[] monthYear = monthYear(sOrder, sTuple, Month, Year);
            Month = monthYear[0];
            Year = monthYear[1];
            // --- В последней проверяем диапазон!!!!
            int ValMonth = Integer.parseInt(Month);
            // A month of 0 means unknown and shows the year alone; 1..12 index SMonth3 from zero.
            if (ValMonth == 0 || ValMonth > 12)  return  Year;
            else return GeneralValues.SMonth3[ValMonth-1] + " " + Year;
        }
        else
        if (sTuple.length == 3){
            // --- есть день
            if (sOrder[0].indexOf("d") != -1) Day = sTuple[0];
            else if (sOrder[0].indexOf("M") != -1) Month = sTuple[0];
            else if (sOrder[0].indexOf("y") != -1) Year = sTuple[0];
            if (sOrder[1].indexOf("d") != -1) Day = sTuple[1];
            else if (sOrder[1].indexOf("M") != -1) Month = sTuple[1];
            else if (sOrder[1].indexOf("y") != -1) Year = sTuple[1];
            if (sOrder[2].indexOf("d") != -1) Day = sTuple[2];
            else if (sOrder[2].indexOf("M") != -1) Month = sTuple[2];
            else if (sOrder[2].indexOf("y") != -1) Year = sTuple[2];
            // --- В последней проверяем диапазон!!!!
            int ValMonth = Integer.parseInt(Month);
            // A day containing "00" marks an unknown day: "00.05.1945" shows only month and year,
            // while "09.00.1945" shows "09 1945" because month 0 drops the month name.
            if (Day.indexOf("00") != -1){
                if (ValMonth == 0 || ValMonth > 12)  return  Year;
                else return GeneralValues.SMonth3[ValMonth-1] + " " + Year;
            }
            else{
                // Day and year are returned as typed, without trimming leading zeros, so "09"
                // stays "09".
                if (ValMonth == 0 || ValMonth > 12)  return  Day + " " + Year;
                else return Day + " " + GeneralValues.SMonth3[ValMonth-1] + " " + Year;
            }
        }
        // Reached only with four or more parts, which gives an empty display string.
        return "";
    }

    /**
     * Finds a qualifier marker, taken from the string resources code_gedcom_before,
     * code_gedcom_after or code_gedcom_between, anywhere in the entry, formats the date text after
     * it with FormatDateTime, and prefixes a fixed English keyword. Markers are tried in the order
     * before, after, between, so the first one found wins, and any text before the marker is
     * dropped. Without a marker the whole entry is formatted.
     */
    public static String MultiFormatDateTime(Resources resources, String inputDate){
        inputDate = inputDate.trim();
        String outDate = "";
        // The resource string is looked up again for each use; the substring starts right after
        // the marker, e.g. marker "BEF" in "BEF 09.05.1945" leaves "09.05.1945" after trimming.
        if (inputDate.indexOf(resources.getString(R.string.code_gedcom_before)) != -1){
            outDate = inputDate.substring(inputDate.indexOf(resources.getString(R.string.code_gedcom_before))+resources.getString(R.string.code_gedcom_before).length()).trim();
            outDate = FormatDateTime(outDate);
            outDate = "BEF " + outDate;
        }
        else
        if (inputDate.indexOf(resources.getString(R.string.code_gedcom_after)) != -1){
            outDate = inputDate.substring(inputDate.indexOf(resources.getString(R.string.code_gedcom_after))+resources.getString(R.string.code_gedcom_after).length()).trim();
            outDate = FormatDateTime(outDate);
            outDate = "AFT " + outDate;
        }
        else
        if (inputDate.indexOf(resources.getString(R.string.code_gedcom_between)) != -1){
            // For a range the remainder is split at the first occurrence of the code_gedcom_and
            // marker; the output always uses "BET" and "AND" regardless of the resource texts.
            outDate = inputDate.substring(inputDate.indexOf(resources.getString(R.string.code_gedcom_between))+resources.getString(R.string.code_gedcom_between).length()).trim();
            if (outDate.indexOf(resources.getString(R.string.code_gedcom_and)) != -1){
                // Date1 is the text before the and-marker, Date2 the text after it; each is
                // trimmed and formatted on its own.
                String Date1 = outDate.substring(0, outDate.indexOf(resources.getString(R.string.code_gedcom_and))).trim();
                String Date2 = outDate.substring(outDate.indexOf(resources.getString(R.string.code_gedcom_and))+resources.getString(R.string.code_gedcom_and).length()).trim();
                outDate = FormatDateTime(Date1) + " AND " + FormatDateTime(Date2);
                outDate = "BET " + outDate;
            }
            else {
                // Without an and-marker the range has a single date, shown as "BET" followed by
                // that date.
                outDate = "BET " + FormatDateTime(outDate);
            }
        }
        else{
            // No qualifier found: the trimmed entry is formatted directly.
            outDate = FormatDateTime(inputDate);
        }
        return outDate;
    }

    /**
     * Copies srcDir into dstDir under its own name, recursing through subdirectories: with
     * "/a/photos" and "/b", the file "/a/photos/x.jpg" ends up at "/b/photos/x.jpg". Exceptions
     * are printed and swallowed in each call, so one failed file does not stop its siblings.
     */
    public static void copyFileOrDirectory(String srcDir, String dstDir) {
        try {
            File src = new File(srcDir);
            // The destination keeps the source's last name component, which is why each child is
            // copied into dst rather than into dstDir.
            File dst = new File(dstDir, src.getName());

            // Directories are never created directly; they appear only because copyFile creates
            // parent folders, so an empty source directory produces nothing at the destination.
            if (src.isDirectory()) {
                String files[] = src.list();
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    String src1 = (new File(src, files[i]).getPath());
                    String dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);
                }
            } else {
                // Anything that is not a directory, including a missing path, goes to copyFile,
                // whose failure lands in the catch below.
                copyFile(src, dst);
            }
        } catch (Exception e) {
            // Errors are only printed; the caller gets no indication that something was not
            // copied.
            e.printStackTrace();
        }
    }

    /**
     * Copies one file byte for byte, creating missing parent folders first. Any IOException
     * propagates to the caller after both channels are closed in the finally block.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        // Creating the empty file here is separate from the stream below, which creates or
        // truncates it anyway, so an older, longer destination never keeps a tail.
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // Opening the destination stream truncates it to zero length before the transfer.
            destination = new FileOutputStream(destFile).getChannel();
            // Transfers from position 0 for the source's full size as measured at this moment.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Copies one file by path. The result is an error flag: it is true only when copyFile threw,
     * and a successful copy returns false, so callers must treat true as failure.
     */
    public static boolean SCopyFile(String SrcDir, String DscDir){
        boolean Result = false;
        try {
            File SrcSQL = new File(SrcDir);
            File DscSQL = new File(DscDir);
            copyFile(SrcSQL, DscSQL);
        }
        catch (Exception e){
            // Set only in the catch, which is what makes true mean the copy failed.
            Result = true;
            e.printStackTrace();
            Log.e("===","=== e = " + e);
        }
        return Result;
    }
    /**
     * The boolean from File.delete is discarded, so a missing or undeletable file goes unreported.
     */
    public static void deleteFile(String fileDel){
        try {
            File file = new File(fileDel);
            file.delete();
        }catch (Exception ignored) {

        }
    }

    /**
     * URL.getFile() returns the path plus any query, so the name is the text after the last '/',
     * cut at '?' and then at '#': a path "/img/a.jpg?x=1" gives "a.jpg", and a path ending in '/'
     * gives "".
     */
    public static String getFileNameFromUrl(URL url) {
        String filename = "";
        String urlString =url.getFile();
        // split always returns at least one element for this input, so index 0 is present even
        // when there is no '?'.
        filename = urlString.substring( urlString.lastIndexOf('/') + 1 ).split("\\?")[0];
        filename = filename.split("#")[0];
        return filename;
    }

    public static boolean fileExists(String fileName) {
        if (new File(fileName).exists()) return true;
        return false;
    }
    public static String strBetween(String str, String param) {
        String result = "";
        int n1 = str.indexOf(param);
        int n2 = str.lastIndexOf(param);
        // n2 > n1 needs two distinct occurrences; with one or none the indices are equal and the
        // original string is kept.
        if (n2 > n1) {
            result = str.substring(n1+1, n2);
        }
        else result = str;
        return result;
    }
    public static String strNumBetween(String str) {
        return strDelNotNumChar(strBetween(str, "@"));
    }
    /**
     * Keeps only characters for which Character.isDigit is true, which includes non-ASCII digits:
     * "a1b2" gives "12". An input without digits gives "0" rather than "", so the result can
     * always be parsed as a number.
     */
    public static String strDelNotNumChar(String str) {
        String Result = "";
        char sym;
        for (int i=0; i < str.length(); i++){
            sym = str.charAt(i);
            if (Character.isDigit(sym)) Result = Result + str.charAt(i);
        }
        // Also covers empty input, which yields "0".
        if (Result.length() <= 0) Result = "0";
        return Result;
    }
    /**
     * Like strDelNotNumChar but also keeps '.', ',' and '-', so "1,5 kg" gives "1,5"; the result can
     * still contain several separators and is not guaranteed to parse as a number.
     */
    public static String strDelNotNumChr(String str) {
        String Result = "";
        char sym;
        for (int i=0; i < str.length(); i++){
            sym = str.charAt(i);
            if (Character.isDigit(sym) || (sym == '.') || (sym == ',') || (sym == '-')) Result = Result + str.charAt(i);
        }
        if (Result.length() <= 0) Result = "0";
        // a GEDCOM LATI/LONG of S or W is a negative coordinate
        if ((str.trim().startsWith("S") || str.trim().startsWith("W")) && !Result.startsWith("-")) Result = "-" + Result;
        return Result;
    }
    /**
     * Removes every occurrence of sym and keeps the order of the rest: ("a-b-c", '-') gives "abc".
     */
    public static String strDeleteAll(String str, char sym) {
        String Result = "";
        char symn;
        for (int i=0; i < str.length(); i++){
            symn = str.charAt(i);
            if (symn != sym) Result = Result + str.charAt(i);
        }
        return Result;
    }
    /**
     * Maps a font-name setting code to a Typeface: "1" serif, "2" sans serif, and "0" or any other
     * code monospace. param must not be null because equals is called on it.
     */
    public static Typeface getFontName(String param) {
        Typeface iFont = Typeface.MONOSPACE;
        if (param.equals("0")) {
            iFont = Typeface.MONOSPACE;
        } else if (param.equals("1")) {
            iFont = Typeface.SERIF;
        } else if (param.equals("2")){
            iFont = Typeface.SANS_SERIF;
        }
        return iFont;
    }
    /**
     * Gives the HTML face name for the same codes; "0" and unknown codes give "", which DrawHMen
     * treats as no face attribute.
     */
    public static String getiFontName(String param) {
        String iFont = "";
        if (param.equals("0")) {
            iFont = "";
        } else if (param.equals("1")) {
            iFont = "Serif";
        } else if (param.equals("2")){
            iFont = "Sans Serif";
        }
        return iFont;
    }
    /**
     * Maps a style code to a Typeface style constant: "0" normal, "1" bold, "2" italic, "3" bold
     * italic; any other code gives bold.
     */
    public static int getFontStyle(String param) {
        int iFont = Typeface.BOLD;
        if (param.equals("0")) {
            iFont = Typeface.NORMAL;
        } else if (param.equals("1")) {
            iFont = Typeface.BOLD;
        } else if (param.equals("2")){
            iFont = Typeface.ITALIC;
        } else if (param.equals("3")){
            iFont = Typeface.BOLD_ITALIC;
        }
        return iFont;
    }
    /**
     * Gives the text DrawHMen puts in the style attribute for the same codes; "0" and unknown
     * codes give "", which omits the attribute.
     */
    public static String getiFontStyle(String param) {
        String iFont = "";
        if (param.equals("0")) {
            iFont = "";
        } else if (param.equals("1")) {
            iFont = "bold";
        } else if (param.equals("2")){
            iFont = "italic";
        } else if (param.equals("3")){
            iFont = "bold,italic";
        }
        return iFont;
    }
    /**
     * Maps a size code to a point size: "0" 10, "1" 12, "2" 14, "3" 18, "4" 28; unknown codes give
     * 12.
     */
    public static float getFontSize(String param) {
        float iFontSize = 12;
        if (param.equals("0")) {
            iFontSize = 10;
        } else if (param.equals("1")) {
            iFontSize = 12;
        } else if (param.equals("2")){
            iFontSize = 14;
        } else if (param.equals("3")) {
            iFontSize = 18;
        } else if (param.equals("4")){
            iFontSize = 28;
        }
        return iFontSize;
    }
    /**
     * Maps the same size codes to HTML relative sizes from -2 to +2; DrawHMen writes "size=+1" for
     * positive values, "size=-2" for negative ones and omits the attribute for 0.
     */
    public static int getiFontSize(String param) {
        int iFontSize = 0;
        if (param.equals("0")) {
            iFontSize = -2;
        } else if (param.equals("1")) {
            iFontSize = -1;
        } else if (param.equals("2")){
            iFontSize = 0;
        } else if (param.equals("3")) {
            iFontSize = 1;
        } else if (param.equals("4")){
            iFontSize = 2;
        }
        return iFontSize;
    }
    /**
     * Each call seeds a new Random with the current millisecond, so two calls within the same
     * millisecond return the same value.
     */
    public static double randomUgol(){
        double ugol = 0;
        Random r = new Random( new Date().getTime() );
        // Both operands are int, so the division drops the remainder before the conversion to
        // double: the result is a whole number from 0 to 359.
        ugol = r.nextInt(3600) / 10;
        return ugol;
    }
    /**
     * nextInt(1500) / 100 is integer division, so the result is a whole number from 0 to 14; the
     * same per-millisecond seeding applies.
     */
    public static double randomIncline(){
        double ugol = 0;
        Random r = new Random( new Date().getTime() );
        ugol = r.nextInt(1500) / 100;
        return ugol;
    }
    /**
     * Returns a whole number from 0 to Length - 1 as a double; Random.nextInt throws
     * IllegalArgumentException when Length is zero or negative.
     */
    public static double randomDouble(int Length){
        double ugol = 0;
        Random r = new Random( new Date().getTime() );
        ugol = r.nextInt(Length);
        return ugol;
    }

    /**
     * Builds diagnostic text from ActivityManager.MemoryInfo: available memory and threshold in
     * bytes and the lowMemory flag, one newline-terminated line each.
     */
    public static String GetMemorySize(Context context) {
        String strResult;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        strResult = " memoryInfo.availMem " + memoryInfo.availMem + "" + "\n";
        strResult += " memoryInfo.lowMemory " + memoryInfo.lowMemory + "" + "\n";
        strResult += " memoryInfo.threshold " + memoryInfo.threshold + "" + "\n";
        return strResult;
    }

    /**
     * Deletes a directory tree depth-first, since File.delete removes only empty directories; a
     * plain file passed in is not deleted because only the directory branch acts.
     */
    public static void DeleteDirRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String result : fileOrDirectory.list())
            {
                File fileOrDir = new File(fileOrDirectory, result);
                if (fileOrDir.isDirectory()) DeleteDirRecursive(fileOrDir);
                else fileOrDir.delete();
            }
            // Runs after the loop so the directory is empty by the time it is deleted; if any
            // child failed to delete, this delete fails too and nothing reports it.
            fileOrDirectory.delete();
        }
    }

    /**
     * Both names are relative to the external storage root; nothing happens when that root or the
     * source is missing, and the result of renameTo is discarded.
     */
    public static void renameFile(String OldName, String NewName){
        File sd = Environment.getExternalStorageDirectory();
        if (sd.exists()) {
            File from = new File(sd, OldName);
            File to = new File(sd, NewName);
            if (from.exists())
                from.renameTo(to);
        }
    }
    /**
     * Takes full paths, unlike renameFile, and works for files as well as folders; a missing
     * source is skipped and a failed rename is not reported.
     */
    public static void renameFolder(String OldName, String NewName){
        File from = new File(OldName);
        if (from.exists())
            from.renameTo(new File(NewName));
    }

    /**
     * Returns the part of a path before its last separator: "/a/b/c" gives "/a/b", and a path
     * whose only separator is the leading one, such as "/a", gives "/". A trailing separator is
     * not stripped, so "/a/b/" gives "/a/b"; createDirSubDir removes it before calling.
     */
    public static String getSubDir(String SourceStr){
        int i = SourceStr.lastIndexOf(File.separator);
        // A separator at index 0 means the parent is the root, so the input is replaced by the
        // root itself.
        if (i == 0){
            SourceStr = File.separator;
        }
        else
        if (i == SourceStr.length()) {
            SourceStr = SourceStr.substring(0, SourceStr.length()-1);
            i = SourceStr.lastIndexOf(File.separator);
        }
        // When i is 0 the substring would be empty, so the root string set above is returned
        // instead.
        String DstDir = SourceStr.substring(0, i);
        if (i != 0) return DstDir;
        else return SourceStr;
    }

    /**
     * Creates a folder and its immediate parent. PathDir is expected to end with a separator:
     * "/sdcard/Tree/Photo/" creates "/sdcard/Tree" and then "/sdcard/Tree/Photo". Both use mkdir,
     * so any missing ancestor above the parent makes creation fail without notice.
     */
    public static void createDirSubDir(String PathDir){
        // Dropping the last character removes the trailing separator, so getSubDir returns the
        // parent rather than the folder itself.
        String subdir = GeneralUtils.getSubDir(PathDir.substring(0, PathDir.length()-1));
        Log.v("===", "==== subPath = " + subdir);
        File file = new File(subdir);
        // The parent must exist before the second mkdir, which creates only the last level.
        if(!file.exists()) file.mkdir();

        Log.v("===", "==== path = " + PathDir);
        File fileMain = new File(PathDir);
        if(!fileMain.exists()) fileMain.mkdir();
    }

    /**
     * Copies the immediate entries of folder1 into folder2 one by one through copyFiles. Names are
     * appended directly, so both paths must end with a separator; subfolders are not descended
     * into. Because copyFiles shows a dialog, this must run on a thread that can show UI, and the
     * copying happens on that same thread.
     */
    public static void copyFilesFolder(String folder1, String folder2, Resources resources, Context context) {
        try {
            File dir = new File(folder1);
            String[] list = dir.list();
            for (String file : list) {
                Log.v("===","==== src = " + folder1+file);
                Log.v("===","==== dsc = " + folder2+file);
                // Each file gets its own progress dialog, titled with the source path.
                copyFiles(folder1+file, folder2+file, resources, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one file in 1024-byte chunks while a progress dialog is shown. An IOException is
     * swallowed, so the caller cannot tell whether the copy completed, and the dialog is hidden in
     * either case.
     */
    public static void copyFiles(String filepath1, String filepath2, Resources resources, Context context) {
        final ProgressDialog progress;
        progress = new ProgressDialog(context);
        progress.setMessage(resources.getString(R.string.msg_open_file) + filepath1);
        progress.setIndeterminate(false);
        progress.setProgressStyle(1);
        progress.setMax(100);
        progress.show();
        int progressStatus = 0;
        try {
            int read = 0;
            File inputFile1 = new File(filepath1);
            File outputFile1 = new File(filepath2);
            InputStream in = new FileInputStream(inputFile1);
            OutputStream out = null;
            try {
                out = new FileOutputStream(outputFile1);
                // The last chunk is usually short, so only the bytes actually read are written.
                byte[] buffer = new byte[1024];
                long copied = 0;
                while((read = in.read(buffer)) > 0) {
                    copied += read;
                    progressStatus = (int)(copied * 100 / (inputFile1.length()+1));
                    progress.setProgress(progressStatus);
                    out.write(buffer, 0, read);
                }
            } finally {
                try {
                    in.close();
                } finally {
                    if (out != null) out.close();
                }
            }
        } catch (IOException IOe) {
        }
        progress.hide();
    }


    public static void toast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Replaces the file at Name with Text, written through FileWriter in the platform default
     * charset; any exception is ignored, so a failed write leaves no sign beyond a missing or
     * partial file.
     */
    public static void SaveTxtFile(String Name, String Text){
        try {
            File myFile = new File(Name);
            // The existing file is deleted first, so the result contains only the new text.
            if(myFile.exists()) myFile.delete();
            myFile = new File(Name);
            FileWriter writer = new FileWriter(myFile);
            try {
                writer.append(Text);
                writer.flush();
            } finally {
                writer.close();
            }
        }
        catch (Exception ignored){}
    }

    /** Return the Date object for the given year, month and day at midnight */
    public static Date getDate(int year, int month, int day) {
        // Uses the default time zone; all time fields down to milliseconds are zeroed so two calls
        // with the same arguments give equal Date values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 0 is January and 4 is May; the calendar is
        // lenient, so day 31 with month 3 rolls over to 1 May.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        return cal.getTime();
    }

    /**
     * Creates a fresh SimpleDateFormat with the default locale on each call, e.g. format
     * "dd.MM.yyyy" turns 9 May 1945 into "09.05.1945".
     */
    public static String getDateString(Date dt, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(dt);
    }

    /**
     * Parses dt with an explicit pattern, unlike the one-argument getStringDate, and returns null
     * when the text does not parse; an invalid pattern throws IllegalArgumentException from the
     * constructor, which is not caught.
     */
    public static Date getStringDate(String dt, String format){
        Date hour = null;
        Log.v("===", "=== getStringDate ->" + dt + "==" + format);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            hour = formatter.parse(dt);
            Log.v("===", "=== Date ->" + hour);
        } catch (ParseException ex) {
            Log.e("===", "=== Error formating hour from string " + ex.getMessage());
        }
        return(hour);
    }

    /**
     * True when primary external storage is mounted, writable or read-only; any Throwable while
     * reading the state gives false.
     */
    public static boolean hasExternalSDCard() {
        try {
            String state = Environment.getExternalStorageState();

            return Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns the text before the last occurrence of mark: ("/a/b/c.jpg", "/") gives "/a/b". A
     * missing mark or one only at index 0 gives "".
     */
    public static String getSubStringBeforeLastMark(String path, String mark) {
        int index = path.lastIndexOf(mark);
        if (index != -1 && index != 0)
            return path.substring(0, index);
        else
            return "";
    }
    // --- Разбор ---
    public static String OneName(String Nama){
        String[] StringName = Nama.split(" ");
        if (StringName.length > 0) return StringName[0];
        else return  "";
    }
    /**
     * Second space-separated word, or "" when there are fewer than two.
     */
    public static String TwoName(String Nama){
        String[] StringName = Nama.split(" ");
        if (StringName.length > 1) return StringName[1];
        else return  "";
    }
    /**
     * Third space-separated word, or "" when there are fewer than three.
     */
    public static String TreName(String Nama){
        String[] StringName = Nama.split(" ");
        if (StringName.length > 2) return StringName[2];
        else return  "";
    }

    /**
     * Builds one absolutely positioned 180 x 60 box for a person at (mLeft, mTop): gender 1 uses
     * class blockm, 2 blockw, anything else blockn. It shows the photo fotoPath + id + ".jpg" if
     * that file exists, otherwise mainPath + "empty.png", followed by the name and birth-death
     * range in the tree font. Begin3DHTML defines both the block and round classes it uses;
     * BeginHTML defines only the block ones.
     */
    public static String DrawHMen(int mLeft, int mTop, DBPerson person){
        String buStr = "";
        // The photo file name comes from the person's id, so renaming or re-keying a person
        // detaches the photo.
        String fotoHMen = GeneralValues.fotoPath + person._field_Id + ".jpg";
        File fileHMen = new File(fotoHMen);
        // The three gender branches differ only in the box class and in the image class used for a
        // living person.
        if (person._field_Gender == 1){
            buStr = "<div class='blockm' style='POSITION:absolute;LEFT:" + mLeft + "px;TOP:" + mTop + "px;WIDTH:180px;HEIGHT:60px'>";
            if (fileHMen.exists()){
                // A non-empty death field always selects class roundb, whatever the gender;
                // _field_Death must not be null because length() is called on it.
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundm\">";
                }
            }
            else{
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundm\">";
                }
            }
        }
        else if (person._field_Gender == 2) {
            // Female box: blockw, and roundw for the image of a living person.
            buStr = "<div class='blockw' style='POSITION:absolute;LEFT:" + mLeft + "px;TOP:" + mTop + "px;WIDTH:180px;HEIGHT:60px'>";
            if (fileHMen.exists()){
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundw\">";
                }
            }
            else
            {
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundw\">";
                }
            }
        }
        else{
            // Unknown or other gender values fall here: blockn and roundn.
            buStr = "<div class='blockn' style='POSITION:absolute;LEFT:" + mLeft + "px;TOP:" + mTop + "px;WIDTH:180px;HEIGHT:60px'>";
            if (fileHMen.exists())
            {
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + fotoHMen + "' width=32 height=32 align=left class=\"roundn\">";
                }
            }
            else{
                if (person._field_Death.length() > 0){
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundb\">";
                }
                else{
                    buStr = buStr + "<img src='file://" + GeneralValues.mainPath + "empty.png' width=32 height=32 align=left class=\"roundn\">";
                }
            }
        }
        // The font attributes come from GeneralValues.fontnametree, fontstyletree and
        // fontsizetree, mapped by getiFontName, getiFontStyle and getiFontSize; a font element is
        // written only when at least one of them produced an attribute.
        String FontType = "";
        String Style = getiFontName(GeneralValues.fontnametree);
        // Code "0" for the name gives "", which leaves the web view's default font face.
        if (Style != "") FontType = " face='" + Style + "'";
        Style = getiFontStyle(GeneralValues.fontstyletree);
        if (Style != "") FontType = FontType + " style='" + Style + "'";
        // Example: codes "1", "1", "3" produce " face='Serif' style='bold' size=+1", while size
        // code "2" maps to 0 and omits the size.
        int FontSize = getiFontSize(GeneralValues.fontsizetree);
        if (FontSize != 0){
            if (FontSize > 0) FontType = FontType +  " size=+" + FontSize;
            else FontType = FontType + " size=" + FontSize;
        }
        // The name is HTML-escaped so characters like '<' or '&' in it cannot alter the markup; a
        // null name gives an empty label.
        String personName = person._field_Name == null ? "" : TextUtils.htmlEncode(person._field_Name);
        if (FontType.equals("")) buStr = buStr + personName;
        else buStr = buStr + "<font" + FontType + ">" + personName;
        // The date range is escaped as well because birth and death are free text; it is always
        // written, as "<i></i>" when both are empty.
        buStr = buStr + "<br><i>" + TextUtils.htmlEncode(DateName(person._field_Birth, person._field_Death)) + "</i>";
        if (FontType != "") buStr = buStr + "</font>";
        buStr = buStr + "</div>";
        return buStr;
    }
    /**
     * Formats a life span: ("1900", "1980") gives "(1900-1980)", only a birth gives "(1900)", only
     * a death gives "(-1980)", and neither gives "". Emptiness is judged after trimming but the
     * untrimmed values are appended; null arguments throw on trim.
     */
    public static String DateName(String Birth, String Death){
        String Result = "";
        // Whitespace-only values count as empty, so the parentheses appear only when some real
        // text exists.
        if ((Birth.trim().length() > 0) || (Death.trim().length() > 0)){
            Result = "(";
            if (Birth.trim().length() > 0) Result = Result + Birth;
            if (Death.trim().length() > 0) {
                Result = Result + "-";
                Result = Result + Death;
            }
            Result = Result + ")";
        }
        return Result;
    }
    /**
     * Returns a left-aligned 48 x 48 image tag for a person: the photo if it exists, otherwise the
     * placeholder, with a 2-pixel black border when the death field is non-empty.
     */
    public static String DrawIcon(DBPerson person){
        String fotoHMen = GeneralValues.fotoPath + person._field_Id + ".jpg";
        File fileHMen = new File(fotoHMen);
        String Photo = "";
        if (fileHMen.exists())
        {
            if (!person._field_Death.isEmpty()) Photo = "<img src='file://" + fotoHMen + "' align=left height='48' width='48' style='border:2px solid black'>";
            else Photo = "<img src='file://" + fotoHMen + "' align=left height='48' width='48'>";
        }
        else{
            if (!person._field_Death.isEmpty()) Photo = "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
            else Photo = "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        }
        return Photo;
    }
    /**
     * Same as DrawIcon for a DBFamily, using the family's own id to name the photo and its
     * _field_Death for the border.
     */
    public static String DrawIcona(DBFamily family){
        String fotoHMen = GeneralValues.iconPath + family._field_Id + ".jpg";
        File fileHMen = new File(fotoHMen);
        String Photo = "";
        if (fileHMen.exists())
        {
            if (!family._field_Death.isEmpty()) Photo = "<img src='file://" + fotoHMen + "' align=left height='48' width='48' style='border:2px solid black'>";
            else Photo = "<img src='file://" + fotoHMen + "' align=left height='48' width='48'>";
        }
        else{
            if (!family._field_Death.isEmpty()) Photo = "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48' style='border:2px solid black'>";
            else Photo = "<img src='file://" + GeneralValues.mainPath + "empty.png' align=left height='48' width='48'>";
        }
        return Photo;
    }
    /**
     * Opens a page for the tree layout: declaration, head, and a style block with the box classes
     * used by DrawHMen; the body is left open for fragments and must be closed with EndHTML.
     */
    public static String BeginHTML(){
        String buStr = "";
        buStr = buStr + "<?xml version='1.0' encoding='UTF-8' ?>";
        buStr = buStr + "<htm><head>";
        buStr = buStr + "<meta http-equiv='content-type' content='text/htm; charset=UTF-8'>";
        buStr = buStr + "</head>";
        buStr = buStr + "<style type='text/css'>";
        // The block classes are shifted 3 px up and left with relative positioning, so a block
        // inside a .shadow container leaves the container's grey showing along its right and
        // bottom edges.
        buStr = buStr + ".shadow {" +
                "background:#bbb;" +
                "border:1px solid #ddd;" +
                "width:200px;" +
                "}";
        // Colour per gender matches DrawHMen: blockm male, blockw female, blockn other; blockr is
        // defined here but not used by DrawHMen.
        buStr = buStr + ".blockm {" +
                "background:#00ffff;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockw {" +
                "background:#ffc0cb;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockr {" +
                "background:#0fc;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockn {" +
                "background:#8f8989;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        // The blockb and *v variants add writing-mode tb-lr for vertical text in rotated layouts.
        buStr = buStr + ".blockb {" +
                "background:#ffffff;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "writing-mode: tb-lr;" +
                "}";
        buStr = buStr + ".blockmv {" +
                "background:#00ffff;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "writing-mode: tb-lr;" +
                "}";
        buStr = buStr + ".blockwv {" +
                "background:#ffc0cb;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "writing-mode: tb-lr;" +
                "}";
        buStr = buStr + ".blocknv {" +
                "background:#8f8989;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "writing-mode: tb-lr;" +
                "}";
        // The .vertical class turns its content -90 degrees, with a 200 px top margin.
        buStr = buStr + ".vertical{" +
                "margin-top: 200px;" +
                "-webkit-transform: rotate(-90deg);" +
                "-moz-transform: rotate(-90deg);" +
                "-ms-transform: rotate(-90deg);" +
                "-o-transform: rotate(-90deg);" +
                "transform: rotate(-90deg);" +
                "}";
        // Only the style and the opening body tag are written; nothing after this closes them.
        buStr = buStr + "</style>";
        buStr = buStr + "<body>";
        return buStr;
    }
    /**
     * Opens a page for a 3D room: #world sets the perspective, #room is a 600 x 500 box centred by
     * negative margins of half its size, and the six face ids are placed with 3D transforms around
     * a 100 px depth. The body is left open and scriptHTML's source refers to these same ids.
     */
    public static String cssHTML(){
        String buStr = "";
        buStr = buStr + "";
        buStr = buStr + "<html><head>";
        buStr = buStr + "<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
        buStr = buStr + "</head>";
        buStr = buStr + "<style type='text/css'>";
        // The #front background is a relative URL, "../stripe.png", so it resolves against
        // whatever base URL the page is loaded with.
        buStr = buStr + "html, body {" +
                "width: 100%;" +
                "height: 100%;" +
                "background: #eee;" +
                "color: #eee;" +
                "font-family: 'Molengo', Arial, Helvetica, sans-serif;" +
                "}" +
                "h1 {" +
                "padding: 40px;" +
                "font-size: 52px;" +
                "text-transform: uppercase;" +
                "}" +
                "p {" +
                "padding: 10px 40px 10px 40px;" +
                "line-height: 120%;" +
                "font-size: 36px;" +
                "}" +
                "a {" +
                "color: rgb(220,200,150);" +
                "}" +
                "header {" +
                "position: absolute;" +
                "padding: 10px 0;" +
                "z-index: 999;" +
                "height: 20px;" +
                "width: 100%;" +
                "background: rgba(255,255,255,0.4);" +
                "}" +
                "header>div {" +
                "float: right;" +
                "margin-right: 10px;" +
                "}" +
                "header div.facebook-button {" +
                "top: 1px;" +
                "}" +
                "header a {" +
                "float: left;" +
                "font-size: 14px;" +
                "color: #666;" +
                "margin-left: 10px;" +
                "}" +
                "#world {" +
                "-webkit-perspective: 500px;" +
                "-webkit-perspective-origin: 50% 50%;" +
                "width: 100%;" +
                "height: 100%;" +
                "}" +
                "#room {" +
                "width: 600px;" +
                "height: 500px;" +
                "position: absolute;" +
                "left: 50%;" +
                "top: 45%;" +
                "margin-left: -300px;" +
                "margin-top: -250px;" +
                "}" +
                "#back," +
                "#front," +
                "#wall-left," +
                "#wall-right," +
                "#wall-top," +
                "#wall-bottom {" +
                "position: absolute;" +
                "-webkit-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "-moz-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "-o-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "}" +
                "#shadow {" +
                "position: absolute;" +
                "width: 600px;" +
                "height: 100px;" +
                "background: rgba(0,0,0,0.2);" +
                "border-radius: 8px;" +
                "-webkit-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45);" +
                "-moz-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "-o-box-shadow: 0 0 20px rgba(0, 0, 0, 0.45) inset;" +
                "box-shadow: 0 0 20px rgba(0, 0, 0, 0.45);" +
                "-webkit-transform: translate3d(0, 550px, -10px) rotateX(70deg);" +
                "}" +
                "#back {" +
                "width: 600px;" +
                "height: 500px;" +
                "background: rgba(0,100,120,1);" +
                "text-align: center;" +
                "-webkit-transform: translateZ(-49px);" +
                "}" +
                "#front {" +
                "width: 600px;" +
                "height: 500px;" +
                "background: url('../stripe.png') no-repeat bottom;" +
                "-webkit-transform: translateZ(50px);" +
                "}" +
                "#wall-left {" +
                "height: 500px;" +
                "width: 100px;" +
                "left: 0px;" +
                "background: #bbb;" +
                "-webkit-transform: translateX(-50px) rotate3d(0, 50, 0, 90deg);" +
                "}" +
                "#wall-right {" +
                "height: 500px;" +
                "width: 100px;" +
                "right: 0px;" +
                "background: #bbb;" +
                "-webkit-transform: translateX(50px) rotate3d(0, 50, 0, -90deg);" +
                "}" +
                "#wall-top {" +
                "height: 100px;" +
                "width: 600px;" +
                "top: 0px;" +
                "background: #999;" +
                "-webkit-transform: translateY(-50px) rotate3d(50, 0, 0, 90deg);" +
                "}" +
                "#wall-bottom {" +
                "height: 100px;" +
                "width: 600px;" +
                "bottom: 0px;" +
                "background: #999;" +
                "-webkit-transform: translateY(50px) rotate3d(50, 0, 0, -90deg);" +
                "}";
        buStr = buStr + "</style>";
        buStr = buStr + "<body>";
        return buStr;
    }
    /**
     * Returns JavaScript source only, without a script element, so the caller must wrap it and
     * place it after the elements with ids world, back, front and wall-left, wall-right, wall-top,
     * wall-bottom, which the source looks up by id.
     */
    public static String scriptHTML(){
        String buStr = "";
        // In the source, update moves the current perspective origin a tenth of the way toward the
        // target each step and reschedules itself after 1000/30 ms, about 33 ms; the target comes
        // from mouse position or device acceleration.
        buStr = buStr + "var Holobox = (function(){" +
                "var world = document.getElementById('world')," +
                "back = document.getElementById('back')," +
                "front = document.getElementById('front')," +
                "wallLeft = document.getElementById('wall-left')," +
                "wallRight = document.getElementById('wall-right')," +
                "wallTop = document.getElementById('wall-top')," +
                "wallBottom = document.getElementById('wall-bottom')," +
                "orientation = 0," +
                "perspective = {" +
                "cx: 50, // current x\n" +
                "cy: 50, // current y\n" +
                "tx: 50, // target x\n" +
                "ty: 50  // target y\n" +
                "};" +
                "function initialize() {" +
                "addEventListener( 'mousemove', onMouseMove, false);" +
                "addEventListener( 'orientationchange', onOrientationChange, false );" +
                "addEventListener( 'devicemotion', onMotionChange, false );" +
                "updateOrientation();" +
                "update();" +
                "}" +
                "function onMouseMove( event ) {" +
                "perspective.tx = Math.round( ( event.clientX / window.innerWidth ) * 100 );" +
                "perspective.ty = Math.round( ( event.clientY / window.innerHeight ) * 100 );" +
                "};" +
                "function onOrientationChange( event ) {" +
                "updateOrientation();" +
                "event.preventDefault();" +
                "}" +
                "function onMotionChange( event ) {" +
                "var beta = orientation === 1 ? -event.accelerationIncludingGravity.z : -event.accelerationIncludingGravity.z;" +
                "var gamma = orientation === 1 ? -event.accelerationIncludingGravity.y : -event.accelerationIncludingGravity.x;" +
                "perspective.tx = ( ( gamma / 5 ) + 0.5 ) * 100;" +
                "perspective.ty = ( ( beta / 5 ) - 0.5 ) * 100;" +
                "event.preventDefault();" +
                "}" +
                "function updateOrientation() {" +
                "if( window.orientation == 90 || window.orientation == -90 ) {" +
                "orientation = 1;" +
                "} else {" +
                "orientation = 0;" +
                "}" +
                "}" +
                "function update() {" +
                "perspective.cx += ( perspective.tx - perspective.cx ) * 0.1;" +
                "perspective.cy += ( perspective.ty - perspective.cy ) * 0.1;" +
                "world.style.webkitPerspectiveOrigin = perspective.cx + '% ' + perspective.cy + '%';" +
                "world.style.perspectiveOrigin = perspective.cx + '% ' + perspective.cy + '%';" +
                "var stack = [ back, wallLeft, wallRight, wallTop, wallBottom ];" +
                "if( perspective.cx < 25 ) {" +
                "stack.push( wallLeft );" +
                "}" +
                "else if( perspective.cx > 75 ) {" +
                "stack.push( wallRight );" +
                "}" +
                "stack.push( front );" +
                "for( var i = 0, len = stack.length; i < len; i ++ ) {" +
                "stack[i].style.zIndex = i;" +
                "}" +
                "setTimeout( update, 1000 / 30 );" +
                "}" +
                "initialize();" +
                "})();";
        return buStr;
    }
    /**
     * Opens a page for the rotating tree: a reset stylesheet, a body with 3000 px perspective, a
     * .tree class that spins, plus the block and round classes DrawHMen uses. The body is left
     * open for fragments and EndHTML closes it.
     */
    public static String Begin3DHTML(){
        String buStr = "";
        buStr = buStr + "";
        buStr = buStr + "<?xml version='1.0' encoding='UTF-8' ?>";
        buStr = buStr + "<html><head>";
        buStr = buStr + "<meta http-equiv='content-type' content='text/html;charset=UTF-8'>";
        buStr = buStr + "</head>";
        buStr = buStr + "<style type='text/css'>";
        // The reset rules zero margins and padding on common elements so absolutely positioned
        // boxes land at exactly the coordinates DrawHMen writes.
        buStr = buStr + "html{color:#000;background:#ffffff;}" +
                "a{cursor:pointer;}" +
                "html,body,div,dl,dt,dd,ul,ol,li,h1,h2,h3,h4,h5,h6,pre,code,form,fieldset,legend,input,textarea,p,blockquote,th,td{margin:0;padding:0;}" +
                "table{border-collapse:collapse;border-spacing:0;}" +
                "fieldset,img{border:0;}" +
                "address,caption,cite,code,dfn,em,strong,th,var{font-style:normal;font-weight:normal;}" +
                "li{list-style:none;}" +
                "caption,th{text-align:left;}" +
                "q:before,q:after{content:'';}" +
                "abbr,acronym {border:0;font-variant:normal;}" +
                "sup {vertical-align:text-top;}" +
                "sub {vertical-align:text-bottom;}" +
                "input,textarea,select{font-family:inherit;font-size:inherit;font-weight:inherit;outline-style:none;outline-width:0pt;}" +
                "legend{color:#000;}" +
                "a:focus,object,h1,h2,h3,h4,h5,h6{-moz-outline-style: none; border:0px;}" +
                "strong {font-weight: bold;}";
        // The spin keyframes turn an element about the vertical axis from 0 to 360 degrees; .tree
        // runs them every 18 s without end, and preserve-3d keeps its children in 3D space while
        // it turns.
        buStr = buStr + "body, html {" +
                "overflow: hidden;" +
                "font-family: Helvetica, Arial, sans-serif;" +
                "color: #000;" +
                "font-size: 11px;" +
                "width: 100%;" +
                "height: 100%;" +
                "background: #ffffff;" +
                "}" +
                "header {" +
                "position: relative;" +
                "width: 100%;" +
                "height: 35px;" +
                "margin: 0;" +
                "overflow: hidden;" +
                "z-index: 5;" +
                "line-height: 35px;" +
                "background: rgba( 0, 0, 0, 0.3 );" +
                "color: #fff;" +
                "-webkit-transition: height .22s ease-out;" +
                "-moz-transition: height .22s ease-out;" +
                "-o-transition: height .22s ease-out;" +
                "transition: height .22s ease-out;" +
                "}" +
                "header h1 {" +
                "margin: 0 10px;" +
                "float: left;" +
                "font-family: Armata, Helvetica, Arial, sans-serif;" +
                "font-size: 18px;" +
                "line-height: 35px;" +
                "}" +
                "header .attribution {" +
                "color: #eee;" +
                "font-size: 13px;" +
                "line-height: 35px;" +
                "float: left;" +
                "}" +
                "header .attribution a {" +
                "color: #fbb9b9;" +
                "text-decoration: none;" +
                "font-weight: bold;" +
                "}" +
                "header .attribution a:hover {" +
                "color: #fff;" +
                "}" +
                "header .share div {" +
                "float: right;" +
                "}" +
                "header .share .twitter {" +
                "margin-top: 7px;" +
                "margin-right: 20px;" +
                "}" +
                "header .share .plusone {" +
                "margin-top: 7px;" +
                "}" +
                "header .share .facebook {" +
                "margin-top: 7px;" +
                "margin-right: 140px;" +
                "}" +
                "@-webkit-keyframes spin {" +
                "0% { -webkit-transform: rotateY( 0deg ); }" +
                "100% { -webkit-transform: rotateY( 360deg ); }" +
                "}" +
                "@-moz-keyframes spin {" +
                "0% { -moz-transform: rotateY( 0deg ); }" +
                "100% { -moz-transform: rotateY( 360deg ); }" +
                "}" +
                "@-ms-keyframes spin {" +
                "0% { -ms-transform: rotateY( 0deg ); }" +
                "100% { -ms-transform: rotateY( 360deg ); }" +
                "}" +
                "@-o-keyframes spin {" +
                "0% { -o-transform: rotateY( 0deg ); }" +
                "100% { -o-transform: rotateY( 360deg ); }" +
                "}" +
                "@keyframes spin {" +
                "0% { transform: rotateY( 0deg ); }" +
                "100% { transform: rotateY( 360deg ); }" +
                "}" +
                "body {" +
                "-webkit-perspective: 3000px;" +
                "-moz-perspective: 3000px;" +
                "-ms-perspective: 3000px;" +
                "-o-perspective: 3000px;" +
                "perspective: 3000px;" +
                "-webkit-perspective-origin: 0 20%;" +
                "-moz-perspective-origin: 0 20%;" +
                "-ms-perspective-origin: 0 20%;" +
                "-o-perspective-origin: 0 20%;" +
                "perspective-origin: 0 20%;" +
                "}" +
                ".tree {" +
                "margin: 0 auto;" +
                "position: relative;" +
                "-webkit-animation: spin 18s infinite linear;" +
                "-moz-animation: spin 18s infinite linear;" +
                "-ms-animation: spin 18s infinite linear;" +
                "-o-animation: spin 18s infinite linear;" +
                "animation: spin 18s infinite linear;" +
                "-webkit-transform-origin: 50% 0;" +
                "-moz-transform-origin: 50% 0;" +
                "-ms-transform-origin: 50% 0;" +
                "-o-transform-origin: 50% 0;" +
                "transform-origin: 50% 0;" +
                "-webkit-transform-style: preserve-3d;" +
                "-moz-transform-style: preserve-3d;" +
                "-ms-transform-style: preserve-3d;" +
                "-o-transform-style: preserve-3d;" +
                "transform-style: preserve-3d;" +
                "}" +
                ".tree * {" +
                "position: absolute;" +
                "-webkit-transform-origin: 0 0;" +
                "-moz-transform-origin: 0 0;" +
                "-ms-transform-origin: 0 0;" +
                "-o-transform-origin: 0 0;" +
                "transform-origin: 0 0;" +
                "}";
        // Same .shadow and block definitions as BeginHTML, repeated so this page can also host
        // DrawHMen boxes.
        buStr = buStr + ".shadow {" +
                "background:#bbb;" +
                "border:1px solid #ddd;" +
                "width:200px;" +
                "}";
        buStr = buStr + ".blockm {" +
                "background:#00ffff;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockw {" +
                "background:#ffc0cb;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockr {" +
                "background:#0fc;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        buStr = buStr + ".blockn {" +
                "background:#8f8989;" +
                "border:1px solid #6b6b6b;" +
                "position:relative;" +
                "padding:5px;" +
                "top:-3px;" +
                "left:-3px;" +
                "}";
        // Image classes selected by DrawHMen: roundm, roundw and roundn give a border in the
        // gender colour, roundb a black one for a deceased person.
        buStr = buStr + ".roundn {" +
                "border-radius: 5px;" +
                "border: 3px solid #d0d3db;" +
                "box-shadow: 0 0 7px #666;" +
                "radius: 16px;" +
                "}";
        buStr = buStr + ".roundm {" +
                "border-radius: 5px;" +
                "border: 3px solid #00ffff;" +
                "box-shadow: 0 0 7px #666;" +
                "radius: 16px;" +
                "}";
        buStr = buStr + ".roundw {" +
                "border-radius: 5px;" +
                "border: 3px solid #ffc0cb;" +
                "box-shadow: 0 0 7px #666;" +
                "radius: 16px;" +
                "}";
        buStr = buStr + ".roundb {" +
                "border-radius: 5px;" +
                "border: 3px solid black;" +
                "box-shadow: 0 0 7px #666;" +
                "radius: 16px;" +
                "}";
        buStr = buStr + "</style>";
        // The body stays open; fragments follow and EndHTML closes it.
        buStr = buStr + "<body>";
        return buStr;
    }
    /**
     * Opens a page for tabular lists: a style block for .table_list with an embedded tiled
     * background image, orange borders and caption, and link buttons; the body is left open for
     * the table and EndHTML closes it.
     */
    public static String BeginList(){
        String buStr = "";
        buStr = buStr + "<?xml version='1.0' encoding='UTF-8' ?>";
        buStr = buStr + "<htm><head>";
        buStr = buStr + "<meta http-equiv='content-type' content='text/htm; charset=UTF-8'>";
        buStr = buStr + "</head>";
        buStr = buStr + "<style type='text/css'>";
        // nth-child(2n) shades every second row, and hovering a link removes its shadow and moves
        // it 2 px down and right so it looks pressed; the .div class frames content with an
        // embedded border image.
        buStr = buStr + ".table_list {" +
                "  background: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABEAAAARCAIAAAC0D9CtAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAA2SURBVDhPY/j26hKpiG56vry6SCoiSw+avcSgQavn60vS/UOuHrRwJAbRJX7oGQZoQoTRq0sA2tEKQr/1FysAAAAASUVORK5CYII=');" +
                "  border-collapse: collapse;" +
                "  border-left: 3px solid #F79361;" +
                "  border-right: 3px solid #F79361;" +
                "  border-bottom: 3px solid #F79361;" +
                "  font-family: 'Lucida Grande', sans-serif;" +
                " }" +
                ".table_list caption {" +
                "  background: #F79361; " +
                "  border-top-left-radius: 10px;" +
                "  border-top-right-radius: 10px;" +
                "  padding: 10px;" +
                "  box-shadow: 0 2px  4px 0 rgba(0,0,0,.3);" +
                "  color: white;" +
                "  font-family: 'Roboto Slab',serif;" +
                "  font-style: normal;" +
                "  font-size: 26px;" +
                "  text-align: center;" +
                "  margin: 0;" +
                "}" +
                ".table_list td, .table_list th {" +
                "  padding: 10px;" +
                "}" +
                ".table_list th {" +
                "  text-align: left;" +
                "  font-size: 18px;" +
                "}" +
                ".table_list tr:nth-child(2n) {" +
                "  background: #E5E5E5;" +
                "}" +
                ".table_list td:last-of-type {" +
                "  text-align: left;" +
                "}" +
                ".table_list a {" +
                "  display: inline-block;" +
                "  padding: 5px 10px;" +
                "  background: #F79361;" +
                "  box-shadow: 2px 2px 0 0 #a22800;" +
                "  position: relative;" +
                "}" +
                ".table_list a:hover {" +
                "  box-shadow: none;" +
                "  top: 2px;" +
                "  left: 2px;" +
                "}" +
                ".div {" +
                "background: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABEAAAARCAIAAAC0D9CtAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAA2SURBVDhPY/j26hKpiG56vry6SCoiSw+avcSgQavn60vS/UOuHrRwJAbRJX7oGQZoQoTRq0sA2tEKQr/1FysAAAAASUVORK5CYII=');" +
                "width: 877px;" +
                "border-style: solid;" +
                "border-image-width: 32px;" +
                "border-image-source: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAAnAAAAJwEqCZFPAAAAB3RJTUUH4wkTCB4PWVUqegAAIABJREFUeNq1u2e0HcXRBbqremZOujkqX2UECGWBBIiMAJMxGIPJGJEMJpksW2CSMQaEyViAsQATTM4Z5YxyztK9V9LN4aSZ7qr698wddhkqbHJd45Rz16aXPLqqKJ/ngxgo8kBKALWR9iwAeZXgaAu74SM8fLQjF5yfBncbYML7FjQksh2h/rQUTjIiR8Vj2lQCVqtcUpWM2sOIL1IxxWVJne9E9vFFJ8SMekapZ7u6wSu5bsOt7fLx4heCWU0tcROHX+pUKnwSNgzyhcgHSKHIkIZZgy05mC8Govid9jR3b8hHkwha7ifl438oHj55GGjq8zAPv6TZO+xxL+8L/5oOpRl5IavqlDmrlnOH7uL0USBywJ9dxkcmZ1wEEAx8MvACnxgGggi2sIgR1Ts6OAfq4RNvOHWUzmoP5dI+jktdiGEFAAoc9TEOBxep1iTyqImrQuFGacQjSlkbIhCBKKgAaTHL2MZ23H5/AUZ5KpjuAAALeklEQVROfju/6XHq+IWl1O3NPv4SKdW5iAHHMEowBA4MbHcf6wbG7OJG7jwiE8lvnPNGgGl5eaV+9TeJzDMnAVd+DnyyCvazB9T9qXitefHT2+vX8WMrmym7vwf0MwSxzvhx0iVf2Q++IR6sY9iMY8jEhKCA1SMCoMrCYBKyZH0YDr1Sg6T1YtnH85XStmu3u6dMxasA2RyoT0w4kVft7iN0vkV5KOhHAItaEyPNhGoqjVAxQTVhIM5Rvwbh4h++NmXRmGhLOFHmLL9qknxVv9g0h/Clg5U7IIUWagiIiVDfNqWTInVjoVqSAzZZlqfuOVo/+BsAH6z/+/TsTRq7agef9X5IE85t3LNi07LOjogOD5RSFiDr6bKSNz+Y+ezuXDiazMQ45Ii4alwUErFVH8oCT4VEwUrsyNWBNk/sk5sydxPdYiyN8YAYiOICJE1XWkAOKHSKnkmQ5wOSA7oXQjuMUkpAZcQqpICvRGn19s9m/bAm/t1cuhXm0LMK8pc8l5vXd/rkz7/IyuYmoN0qmvJCGVU/C/HbQ6W6ZnJLUp48+8h4faXh42Oz5v/UzZQtQNnmHTR23TXSc8Hp9rTeJptv9foDZiiTQ4en2zfm7ZyZWWk9EHR6IXRcQuCLilof7EHJV58ypDapYtqg2uG7+23Gz3fkMKUCJAC8iLTAUFeJ3XQFpR4DnkfK3JUeG1WU+jClCZDnqVKgIEdwCbCGMOO2O2w48iBZd2rZmbLkpmV0ub0sc8r2t1ctv0w/bP7u/nl1MEsKKZjpyHzDHt4rropeurftji+vrvJxzoBf0/f0ASWPHo7W677FQmx1Y/fmKWPP7VP71b3NCyzs2QE7GHIVLdYW65lK17/plwUKP6aAgKEqSgD5IOhe7jD03YZjhsqH874LHi9HPhbr0hRYRyDqIpbVdMXlFBKQMxCoEAmUlAoAIQd0CSOUoKwEWCl35LWK+fXGabq228Hdl71ZfjcumwCeOuA889KWWr3ggPymC5bSBiD8KwMHrVcE15zsR1UnIBh5gP5LpehIHUDf0Sa9l8rPVA2fiZlsWYbtIpvAz48v7Lfs9dq66dWITivdKzbPGgdREhafIxAyUFQUhdcKqHFPe+pPFYiMB2ELp5ZFGSAWKO19dztSEBGEABawUWhECgtVQ0BciIUUWQOQkKTFN3mYN88u7n7lmRde0b516k+7ypXz5mvNghfcCae1SPEZvelPEw317HYRDZt9MH74F2h/BQbI/9IJ/l/jk/oWfupRmG9fNuVZJ+M9uG6eqEt45ssh+2HL4u3ROUnoIALEgZEhoax4LJ5tsaLJDpgZd1Z5973T6B4sgfTrIix0r+BBuwAAkYBgASUYj9WwKLEPQ0EX36JKIF+J3F6tECso4yEqgqxuUf+QdN6uv/W6r1bV1ZMadOqglnexcvUKXbSnCOFR42iE6083fhno9W8rDdI0VehuYsi/bpmpfh+KGlBlVWbnup28yqiMiIF7R9b0Hz60+YvYzHhDmkQyCvYACGFbOfzN7b4d2OG52MB8yb0P7wgGOdo1zieLSNnt5Va1SwcFBQgRlEIAQlofse6K2CElVOoJ9bDQIFBIDMwRSB1EY0rUaTXontJv9qTD+EaVa/f7c+6rd7vdvRv1iD76QTGd+MErimeF2qSQlg0ZjAePfRtf/OxMrEv1Q77RIN5S888B2D0aqF4MxR2I/jJK2pbVaUPggAAG7REOfO1NvD2A/Dc3qcbzcKkUdEeFh829HXrNs3xQvECnXVEzeM5V69Y+Wg0mNi4XWed7CNQAUDgSBqwCGaWsEGYnffdWusCtd+XMtsN1z7RjWGhxcDzCsJhSgQePAKtKClalZRH16wH+w0LI7V98i5OOfgPTZh7DfMUHY/SAbCVdcuRYnNkB7QXorXO/pPnHJbABaWpHNw1RSv8UgOrFXddvfghzeIffOUftJiGkjWrKqRyxIoOj7rlx/9deeEoW95EOKrJbUu9GcuZMZC8JIn/JiR3mIYycS25d4uhATb7Ec/NbrR7pkzoiZaKuLqesks2CZ1cV8B03dYQL0Qyg+X8kfo+U+GOb2u1pu+GOiikfECeknOcQOaAzH4y9kHv/bKlu+1Gmjc7FI/pSVW+RE+Z9qfuseUquw1gCIFe9PxnvjkvjtHyTuyJ2F17Dr/D2v9s11roZhEBRJf7KRri1SjK6mKVXZ4gLH3h6Xkt3pg0zQwzIiJ4dEv04DWzvVWh/PX6ibZoxAwm34o2IUKBM51kC8c7R2sXmkzoobyCr3t+vaid4N8v/TzQ5fVLN+BY5IN5sdxpaNibCViYlgDQLrkkbRXjASACWADFFlGhyrSrBDtoqJ8RS1XynOTj8OD28fCHnjtqbJnwfl0QvaH7sMjoDv/cDm1X/os7U//2AL4bwEw4F5gYCF4cPU++tiP1urNZj4/2NcqbT70H+HcfLTR/qfp6c9eg76LduLBZ3uaABSd5+Oemohv8404AHUi9HHCUCeUB2QEh0BRxSRQEjFEW0PoGo+wHYr2jMDkYao8MtUxaJkEtjwVakEogDXkBLonx1hbar3PT769/xtzjtoafXpwyn64dAKXN55vG08+UwBg6ZVP4cMnr6I7/xsA/lbBpn9v+vd6i/dD1dr1mBoq/ajcMecgEBA8eFAQ0nCtWXIrS0jnVxLP10JZfm131OLxIIOTC8ytmcISAy5PIl2dDpoqJNKiTlUvDhMmPbc7Xqkr76jHTlylXPhoL+5Ilyq+GcPDF51ul957CgBgxm3348P7bseD9I9n4N/aUX+9ggBgMz2t/w0AWgfz0Qj0/3oPXZuEOTxk211BkVHercprM8B3Puvc346yi2gRsv/NGhW0PzVqb6h+rJ/hfRyHk//2hwk7sHRF/VMUmEL/IQD3rOqad+f++K8A+KjXueaE2EIP+Q2Fd3VgXKdisBN0phQ7j/Zo9RFDk3U0Ox2i+b4A83cAJzwVfs9T6d4OJ/f3pthFQsJ937kBwP4rFauG7u26h3bR1v9r/D+gZjRtwS+riwAAAABJRU5ErkJggg==');" +
                "border-image-slice: 30;" +
                "border-image-repeat: round;" +
                "}";
        buStr = buStr + "</style>";
        buStr = buStr + "<body>";
        return buStr;
    }
    /**
     * Closes the body and html elements left open by the page headers; call it last, after all
     * fragments.
     */
    public static String EndHTML(){
        return "</body></html>";
    }
}
