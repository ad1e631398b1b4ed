/*
 * Shared static helpers: they build server addresses, check and convert user input, format numbers
 * and dates, show messages, and load, save and reshape images. Most validators first pass their
 * text through numToEnglish so Persian digits (۰ to ۹) are accepted, then parse the text and
 * reject negatives. The image helpers write JPEG files to the app's external pictures folder or
 * its cache folder. setImage downloads through Picasso only when no local copy exists. Apart from
 * the URL constant no state is kept, but showSnack and spinFont need the application object to be
 * MyApplication for its typeface.
 */
package ir.cydelor.jahadi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Functions {

    /**
     * Base of every address built below. getAppDetails, getSiteUrl and getFileUrl append paths
     * that start with "/", so a trailing slash here would produce "//".
     */
    public static final String URL = "https://api-host.example";
    /**
     * Returns a fixed setting for a key. Any unknown key falls to the default case and returns
     * null, so callers must handle null.
     */
    public static String getAppDetails(@NonNull String key){
        switch (key){
            case "server_url":
                return URL+"/api/api.php";
            case "package":
                return "ir.cydelor.jahadi";
            case "username":
                return "android";
            case "password":
                return "YOUR_API_PASSWORD";
            case "app_version":
                return "6";
            default:
                return null;
        }
    }
    /**
     * Wraps the page in slashes, e.g. page "about" gives the base address followed by "/about/".
     */
    public static String getSiteUrl(String page){return URL+"/"+page+"/";}

    /**
     * Download address of an asset. setImage uses the same file and ext for the local copy's name,
     * so both must match what the server stores.
     */
    public static String getFileUrl(String file, String ext){return URL+"/assets/files/"+file+"."+ext;}

    // Shortens a user id by dropping the "USR" prefix and replacing runs of zeros with letters
    public static String codeUserID(String user_id){

        // Uppercasing first means a lowercase "usr" prefix is also removed by the next line.
        user_id = user_id.toUpperCase();
        user_id = user_id.replace("USR", "");
        // Longest runs are replaced first, so five zeros become W before shorter patterns can
        // split them; each replace scans left to right without overlap. Example: "usr1000002"
        // becomes "USR1000002", then "1000002", then "1W2". Six zeros give "W0", because the
        // single leftover zero matches no pattern.
        user_id = user_id.replace("00000", "W");
        user_id = user_id.replace("0000", "X");
        user_id = user_id.replace("000", "Y");
        user_id = user_id.replace("00", "Z");

        return user_id;
    }

    /**
     * Accepts a local part of letters, digits and _+&*- that may be split by single dots, then
     * "@", one or more domain labels each followed by a dot, and a final label of 2 to 7 letters.
     * Null returns false before any matching.
     */
    public static boolean isValidEmail(String email){
        String expression = "^[a-zA-Z0-9_+&*-]+(?:\\."+
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]" +
                "{2,7}$";
        Pattern pattern = Pattern.compile(expression);
        if (email == null){
            return false;
        }else {
            return pattern.matcher(email).matches();
        }
    }

    public static boolean isValidPhone(String num){

        // numToEnglish turns null into the text "null", which fails the match below, so null input
        // returns false.
        num = numToEnglish(num);

        // A prefix is required: "+98", "0098" or a single "0", then 9, a digit from 1 to 9 and
        // exactly eight more digits. "09121234567" passes; "9121234567" fails because it has no
        // prefix.
        String expression = "^(((\\+{1})|(0{2}))98|(0{1}))9[1-9]{1}\\d{8}\\Z$";
        if (num.matches(expression)){
            return true;
        }
        return false;
    }

    /**
     * True when the converted text parses as an int of zero or more. Integer.parseInt accepts a
     * leading "+" but rejects spaces, decimals and values above 2147483647, and each of these
     * lands in the catch and returns false. errorHandler uses this check to pick the numeric code
     * out of an error list.
     */
    public static boolean isValidNumber(String number){

        if (numToEnglish(number) == null) {
            return false;
        }

        int num = 0;

        try {
            num = Integer.parseInt(numToEnglish(number));
        }catch (NumberFormatException ex){
            return false;
        }

        if (num < 0)
            return false;

        return true;
    }

    /**
     * Works like isValidNumber but parses with Double.parseDouble, so "3.5" and "1e3" pass and
     * negative values fail.
     */
    public static boolean isValidDecimal(String number){

        if (numToEnglish(number) == null) {
            return false;
        }

        double num = 0;

        try {
            num = Double.parseDouble(numToEnglish(number));
        }catch (NumberFormatException ex){
            return false;
        }

        if (num < 0)
            return false;

        return true;
    }

    public static boolean isValid10DigitNumber(String number){
        if (numToEnglish(number) == null) {
            return false;
        }

        // Length is measured after digit conversion, so a sign character counts as one of the 10.
        // Any 10-digit value fits in a long.
        if (numToEnglish(number).length() != 10){
            return false;
        }

        long num = 0;

        try {
            num = Long.parseLong(numToEnglish(number));
        }catch (NumberFormatException ex){
            return false;
        }

        if (num < 0)
            return false;

        return true;
    }

    public static boolean isValid16DigitNumber(String number){
        if (numToEnglish(number) == null) {
            return false;
        }

        // Sixteen digits still fit in a long, whose largest value has 19 digits.
        if (numToEnglish(number).length() != 16){
            return false;
        }

        long num = 0;

        try {
            num = Long.parseLong(numToEnglish(number));
        }catch (NumberFormatException ex){
            return false;
        }

        if (num < 0)
            return false;

        return true;
    }

    public static boolean isValid24DigitNumber(String number){
        if (numToEnglish(number) == null) {
            return false;
        }

        if (numToEnglish(number).length() != 24){
            return false;
        }

        // Twenty-four digits exceed a long, so BigInteger parses them; signum below zero rejects
        // negative values.
        BigInteger num = BigInteger.ZERO;

        try {
            num = new BigInteger(numToEnglish(number));
        }catch (NumberFormatException ex){
            return false;
        }

        if (num.signum() < 0)
            return false;

        return true;
    }

    public static String numToFarsi(String number){
        // Concatenating with "" turns null into the text "null" instead of throwing. replaceAll
        // treats each digit as a regex that matches only itself, and characters other than digits
        // pass through unchanged.
        number = number + "";
        number = number.replaceAll("0","۰");
        number = number.replaceAll("1","۱");
        number = number.replaceAll("2","۲");
        number = number.replaceAll("3","۳");
        number = number.replaceAll("4","۴");
        number = number.replaceAll("5","۵");
        number = number.replaceAll("6","۶");
        number = number.replaceAll("7","۷");
        number = number.replaceAll("8","۸");
        number = number.replaceAll("9","۹");
        return number;
    }

    public static String numToEnglish(String number){
        // This is the inverse of numToFarsi. Validators and formatters call it first, so input
        // typed with Persian digits parses.
        number = number + "";
        number = number.replaceAll("۰","0");
        number = number.replaceAll("۱","1");
        number = number.replaceAll("۲","2");
        number = number.replaceAll("۳","3");
        number = number.replaceAll("۴","4");
        number = number.replaceAll("۵","5");
        number = number.replaceAll("۶","6");
        number = number.replaceAll("۷","7");
        number = number.replaceAll("۸","8");
        number = number.replaceAll("۹","9");
        return number;
    }

    public static String getCurrency(String amount){
        amount = numToEnglish(amount);
        // Non-numeric text throws NumberFormatException here, before any formatting. The parsed
        // value is used only to learn the sign.
        double numericAmount = Double.parseDouble(amount);
        boolean amount_is_negative = numericAmount < 0;
        String output = "";
        amount = amount.replace("-","");
        String after_point = "";
        if(amount.indexOf('.') != -1)
            after_point = amount.substring(amount.indexOf('.'));
        amount = amount.replace(after_point, "");
        // The loop below fills the array in reverse, so amount_array[k] holds amount.charAt(length
        // - 1 - k).
        char amount_array[] = new char[amount.length()];
        if(amount.length() > 3){
            int i = 0;
            int j = amount.length()-1;
            while(i < amount.length()){
                amount_array[j] = amount.charAt(i);
                j--;
                i++;
            }
            // Walking i downward from length - 1 restores the original order. Here i counts the
            // digits still to come, so a comma follows a digit when that count is a nonzero
            // multiple of 3. "1234567" yields 1, comma at i=6, 234, comma at i=3, 567, giving
            // "1,234,567". A negative amount gets its minus sign at the end, as in "1,234-".
            for (i = amount.length()-1; i >= 0; i--){
                output += amount_array[i];
                if(i % 3 ==0 && i != 0)
                    output += ",";
            }
            if(amount_is_negative){
                return output + after_point + "-";
            }else {
                return output + after_point;
            }
        }else {
            // Three or fewer integer digits need no comma, e.g. "-12.5" returns "12.5-".
            return amount_is_negative ? amount + after_point + "-" : amount + after_point;
        }
    }

    public static String formatDate(String date){
        return formatDate(date, "Y/m/d");
    }

    /**
     * Expects 14 characters: year (4), then month, day, hour, minute and second (2 each); any
     * other length returns null. Checking length before conversion is fine, because each Persian
     * digit is one character.
     */
    public static String formatDate(String date, String pattern){
        if(date.length() != 14)
            return null;

        date = numToEnglish(date);

        String Y = date.substring(0,4);
        String m = date.substring(4,6);
        String d = date.substring(6,8);
        String H = date.substring(8,10);
        String i = date.substring(10,12);
        String s = date.substring(12,14);

        // Each letter is replaced as a regex across the whole pattern. The inserted values are
        // digits, so later replacements cannot touch them. Y and y both give the year, H and h the
        // hour, and i gives minutes; other letters stay literal. Example: "12345678901234" with
        // "Y/m/d H:i" gives "1234/56/78 90:12".
        pattern = pattern.replaceAll("Y",Y);
        pattern = pattern.replaceAll("y",Y);
        pattern = pattern.replaceAll("m",m);
        pattern = pattern.replaceAll("d",d);
        pattern = pattern.replaceAll("H",H);
        pattern = pattern.replaceAll("h",H);
        pattern = pattern.replaceAll("i",i);
        pattern = pattern.replaceAll("s",s);

        return pattern;
    }

    public static void showToast(Activity activity, String message){
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * length is a Snackbar duration such as Snackbar.LENGTH_SHORT. The cast throws
     * ClassCastException unless the application class is MyApplication.
     */
    public static void showSnack(Activity activity, String message, int length){
        MyApplication application = ((MyApplication) activity.getApplicationContext());
        Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), message, length);
        View snackView = snackbar.getView();
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        snackView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.dark_green, null));
        textView.setTextSize(16);
        textView.setTypeface(application.getSans());
        snackbar.show();
    }

    /**
     * Splits server errors. Entries that are non-negative ints become the code, with a later one
     * replacing an earlier one; all other entries are joined with "\n\r". The result always has
     * two items, the code (or "") and then the messages. Example: ["403","Bad input","Try again"]
     * gives ["403","Bad input\n\rTry again"]. getString throws JSONException for a missing index.
     */
    public static List<String> errorHandler(@NonNull JSONArray errors) throws JSONException {
        List<String> list = new ArrayList<>();
        StringBuilder msgStr = new StringBuilder();
        String number = "";
        for (int i = 0; i < errors.length(); i++){
            if (Functions.isValidNumber(errors.getString(i))){
                number = errors.getString(i);
            }else {
                if (msgStr.length() == 0){
                    msgStr.append(errors.getString(i));
                }else {
                    msgStr.append("\n\r");
                    msgStr.append(errors.getString(i));
                }
            }
        }

        list.add(number);
        list.add(msgStr.toString());

        return list;
    }

    public static void exitApplication(Activity activity, long time){
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. After time milliseconds, finishAffinity closes
        // this activity and those below it in its task, then System.exit(0) ends the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finishAffinity();
                System.exit(0);
            }
        },time);
    }

    public static void setImage(String file, String ext, Context context, ImageView imageView){
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The local copy is named file.ext in the app's external pictures folder. When it exists
        // the view shows it directly, without any network request.
        final File imageFile = new File(dir, file + "." + ext);
        if (imageFile.exists())
            imageView.setImageURI(Uri.fromFile(imageFile));
        else {
            // This target receives its own download and saves it as JPEG at quality 100, whatever
            // ext says, so the next call finds the file. On failure nothing is written, so the
            // next call downloads again.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                        FileOutputStream ostream = new FileOutputStream(imageFile);
                        bitmapCopy.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        ostream.flush();
                        ostream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso holds a target only weakly, so the view keeps this one until it is called.
            imageView.setTag(target);
            // Two separate loads run: this one fills the cache file through the target, and the
            // next one displays the image in the view.
            Picasso.get().load(getFileUrl(file, ext)).into(target);
            Picasso.get().load(getFileUrl(file, ext)).into(imageView);
        }
    }

    @NonNull
    public static Bitmap getRoundedCornerBitmap(@NonNull final Bitmap bitmap, final int pixels) {
        // The output has the source's size and starts fully transparent. The opaque rounded
        // rectangle acts as a mask, and SRC_IN then keeps source pixels only inside it, leaving
        // the corners transparent. pixels is the corner radius in pixels, and 0 gives a square
        // copy. Only the paint color's alpha affects the result.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs a Functions object. The
     * closed spinner's text gets the sans typeface and dark green color; drop-down rows get only
     * the typeface.
     */
    public void spinFont(String[] items, Spinner spinner, @NonNull final Context context){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, items){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MyApplication application = (MyApplication) getContext().getApplicationContext();
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(application.getSans());
                tv.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.dark_green, null));
                return view;

            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                MyApplication application = (MyApplication) getContext().getApplicationContext();
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTypeface(application.getSans());
                return view;
            }
        };
        spinner.setAdapter(adapter);
    }

    public static String imageToBase64(File image){
        // The image is decoded and re-encoded as JPEG at quality 100, so the result is JPEG even
        // for PNG input and any transparency is lost. Base64.DEFAULT wraps the output with line
        // breaks.
        Bitmap bm = BitmapFactory.decodeFile(image.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Nullable
    public static File saveImageTemp(@NonNull Context context, @NonNull Bitmap bitmap) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Every call writes the same tmp.jpg and overwrites the previous one. A caller still
        // holding the earlier File sees the new image; IOException returns null.
        final File tempFile = new File(dir, "tmp" + "." + "jpg");
        try {
            bitmap = Bitmap.createBitmap(bitmap);
            FileOutputStream ostream = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();

            return tempFile;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats the current time with the default locale and time zone. pattern uses
     * SimpleDateFormat letters such as "yyyy" and "MM", not formatDate's letters.
     */
    public static String getDate(String pattern){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(c);
    }

    public static String getDate(){
        return getDate("yyyy/MM/dd HH:mm:ss");
    }

    @NonNull
    public static String addToDate(String date, int day, String pattern){
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date sDate = format.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(sDate);
            c.add(Calendar.DATE, day);
            return (new SimpleDateFormat(pattern)).format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    @NonNull
    public static String addToDate(String date, int day){
        return addToDate(date, day, "yyyy/MM/dd HH:mm:ss");
    }

    // Returns a smaller JPEG copy of the image in the cache folder (read at half size, a quarter
    // and so on until its longest side is at most 1024 pixels), or null when it is not an image
    public static File compressImage(File file, Activity activity){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without loading pixels. Example: for 4000x3000,
        // 4000 and then 2000 exceed 1024, so sample ends at 4 and the image decodes at 1000x750.
        // For a non-image the size is -1, the loop is skipped and the full decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null)
            return null;
        // The millisecond timestamp in the name keeps separate calls from overwriting each other's
        // output.
        File compressed = new File(activity.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both the success path and the error path.
        try (FileOutputStream ostream = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
            return compressed;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Maps 1 to 12 onto English month names; any other value returns "".
     */
    public static String getMonth(int month){
        switch (month){
            case 1 : { return "January";}
            case 2 : { return "February";}
            case 3 : { return "March";}
            case 4 : { return "April";}
            case 5 : { return "May";}
            case 6 : { return "June";}
            case 7 : { return "July";}
            case 8 : { return "August";}
            case 9 : { return "September";}
            case 10 : { return "October";}
            case 11 : { return "November";}
            case 12 : { return "December";}
        }
        return "";
    }
}
