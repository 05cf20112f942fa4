/*
 * Filters a JSON array of banner entries down to the ones that apply to this install at this
 * moment, then configures a carousel view with their images, titles and tap handling. The
 * constructor does the filtering into the items field, and buildBanner reads that same field. The
 * positions the click listener receives therefore index the filtered array that also supplied the
 * images and titles. Each entry is read for type, target, app_version_code, start_time, end_time,
 * image, title and uri.
 */
package com.mivibex.langsong.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.config.AppContext;

import com.mivibex.langsong.BannerImageLoader;
import com.mivibex.langsong.server.Http;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerLoader {

    /**
     * Looked up by id in the activity's current layout, so that layout must be set before
     * construction.
     */
    Banner banner;
    /**
     * Accepted entries only, in their input order; shared by the two extractors and the click
     * listener.
     */
    JSONArray items;

    public BannerLoader(Activity activity, int bannerId, JSONArray json) {
        banner = activity.findViewById(bannerId);
        items = new JSONArray();
        try {
            for (int i = 0, len = json.length(); i < len; ++i) {
                JSONObject item = json.getJSONObject(i);
                int type = item.getInt("type");
                int target = item.getInt("target");
                // The value is "min,max"; a negative max removes the upper bound, so "120,-1"
                // accepts build 120 and every later one.
                String[] codes = item.getString("app_version_code").split(",");
                int minVersionCode = Integer.parseInt(codes[0]);
                int maxVersionCode = Integer.parseInt(codes[1]);
                if (maxVersionCode < 0) {
                    maxVersionCode = Integer.MAX_VALUE;
                }
                // Both window ends are exclusive: an entry counts only when start is strictly
                // before now and end strictly after.
                Date current = new Date();
                Date start = Http.dateFormat.parse(item.getString("start_time"));
                Date end = Http.dateFormat.parse(item.getString("end_time"));
                // Compared inclusively against both version bounds.
                int versionCode = AppContext.getPackageInfo().versionCode;
                // type and target are bit flags
                if ((type&2) > 0
                        && (target&1) > 0
                        && minVersionCode <= versionCode
                        && versionCode <= maxVersionCode
                        && start.before(current)
                        && end.after(current)) {
                    // Reached only when type has the 2 bit set and target the 1 bit, e.g. type 3
                    // passes (3&2 = 2) while type 1 fails (1&2 = 0).
                    items.put(item);
                }
            }
        } catch (Exception e) {
            // An entry with a missing field, a one-token version string or an unparsable date
            // throws out of the loop, so it and every later entry are dropped while earlier
            // accepted ones stay.
            e.printStackTrace();
        }
    }

    /**
     * Builds the image URLs in items order so that index i lines up with click position i; an
     * entry without "image" ends the list at that point.
     */
    private List<String> extractImages(JSONArray json) {
        List<String> images = new ArrayList<>(3);
        try {
            for (int i = 0, len = json.length(); i < len; ++i) {
                JSONObject item = json.getJSONObject(i);
                images.add(item.getString("image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Same walk as extractImages but over "title"; an entry without one ends the list there.
     */
    private List<String> extractTitles(JSONArray json) {
        List<String> titles = new ArrayList<>(3);
        try {
            for (int i = 0, len = json.length(); i < len; ++i) {
                JSONObject item = json.getJSONObject(i);
                titles.add(item.getString("title"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return titles;
    }

   /**
    * Meant to run after the constructor has filled items; configures the stored banner, starts it
    * and returns that same instance.
    */
   public Banner buildBanner(final Context context) {
       //设置图片加载器
       banner.setImageLoader(new BannerImageLoader());
       //设置图片集合
       banner.setImages(extractImages(items));
       banner.setBannerTitles(extractTitles(items));
       //设置banner样式
       banner.setBannerStyle(4);
       banner.setIndicatorGravity(7);
       //设置banner动画效果
       banner.setBannerAnimation(Transformer.ZoomOut);

       // position is an index into items, the same order the image and title lists were built in.
       banner.setOnBannerListener(new OnBannerListener() {
           @Override
           public void OnBannerClick(int position) {
               try {
                   final String linkUri = items.getJSONObject(position).getString("uri");
                   // "website:" opens the rest as a URL in a viewer; "component:pkg/cls" splits on
                   // "/", so "component:a.b/a.b.Main" launches ComponentName("a.b", "a.b.Main").
                   // Any other prefix does nothing.
                   if (linkUri.startsWith("website:")) {
                       String url = linkUri.substring("website:".length());
                       Intent intent = new Intent(Intent.ACTION_VIEW);
                       intent.setData(Uri.parse(url));
                       context.startActivity(intent);
                   } else if (linkUri.startsWith("component:")) {
                       String[] comp = linkUri.substring("component:".length()).split("/");
                       Intent intent = new Intent(Intent.ACTION_MAIN);
                       intent.addCategory(Intent.CATEGORY_LAUNCHER);
                       intent.setComponent(new ComponentName(comp[0], comp[1]));
                       context.startActivity(intent);
                   }
               } catch (Exception e) {
                   // A bad position, a missing uri, too few "/" parts or no matching activity is
                   // printed here and the tap is ignored.
                   e.printStackTrace();
               }
           }
       });
       //设置轮播时间
       banner.setDelayTime(8000);
       // Called last so that auto-play begins with every setting above in place.
       banner.start();
       return banner;
    }
}
