/*
 * Builds the app's popup menus with the PowerMenu library and turns a video size into a text list
 * of output resolutions. Each menu factory sets fixed items, styling, an animation and the
 * caller's listeners on a builder, binds the menu to the given lifecycle owner and returns it
 * unshown, so the caller decides where and when to show it. getResolutionList is separate from the
 * menus: it reads only its three arguments and returns space-separated "AxB" entries. Every method
 * is static and no state is shared between calls.
 */
package app.popup.menu;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnDismissedListener;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

public class PopupMenus {

    /**
     * Category menu that grows from the top-left corner. Passing true makes "Novel" the selected
     * row, so it opens as white text on the colorPrimary background while the other four rows are
     * black on white. Both listeners are handed to the builder unchanged; the dismiss listener
     * lets the caller react when the popup closes.
     */
    public static PowerMenu createTopLeftMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener<PowerMenuItem> itemClickListener,
                                              OnDismissedListener onDismissListener) {

        // Items keep the order they are added in, so click positions run from 0 for "Novel" to 4
        // for "Travel".
        PowerMenu powerMenu = new PowerMenu.Builder(context)
                .addItem(new PowerMenuItem("Novel", true))
                .addItem(new PowerMenuItem("Poetry", false))
                .addItem(new PowerMenuItem("Art", false))
                .addItem(new PowerMenuItem("Journals", false))
                .addItem(new PowerMenuItem("Travel", false))
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(Color.BLACK)
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(context.getResources().getColor(R.color.colorPrimary))
                .setOnMenuItemClickListener(itemClickListener)
                .setOnDismissListener(onDismissListener)
                .build();
        return powerMenu;
    }

    /**
     * Account menu that grows from the top-right corner. No row is preselected, and
     * setSelectedEffect(false) turns off the click highlight, so rows stay black on white.
     * Positions are 0 for "Profile", 1 for "Board" and 2 for "Logout". Unlike createTopLeftMenu,
     * no dismiss listener is set.
     */
    public static PowerMenu createAccountMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener<PowerMenuItem> itemClickListener) {
        PowerMenu powerMenu = new PowerMenu.Builder(context)
                .addItem(new PowerMenuItem("Profile", false))
                .addItem(new PowerMenuItem("Board", false))
                .addItem(new PowerMenuItem("Logout", false))
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(Color.BLACK)
                .setMenuColor(Color.WHITE)
                .setSelectedEffect(false)
                .setOnMenuItemClickListener(itemClickListener)
                .build();

        return powerMenu;
    }

    // Builds a space-separated list of resolutions keeping the source aspect ratio, with even scaled sides.
    public static String getResolutionList(int width, int height, boolean skip) {
        // rotate marks a portrait source, meaning height strictly above width. A square source
        // counts as landscape.
        boolean rotate = false;
        float ratio;

        // ratio is always the long side over the short side, so it is at least 1; 1080x1920 gives
        // 1.7777778. A zero side is divided as float, so it yields infinity or NaN instead of
        // throwing.
        if (height > width) {
            ratio = (float) height / (float) width;
            rotate = true;
        } else {
            ratio = (float) width / (float) height;
        }
        // Every entry is written height first, then width, in the source's own orientation. A
        // portrait source therefore yields entries like 1280x720, and a landscape one yields
        // 720x1280.
        String resList = "";
        // With skip the ratio is ignored and a fixed ladder of sizes is used, with the long side
        // choosing the top rung. A portrait source of height 800 gives "704x576 352x288 176x144
        // 128x96 ". Every entry in this branch ends with a space, including the last.
        if (skip) {
            if (rotate) {
                if (height >= 1408) {
                    resList += "1408x1152 ";
                    resList += "704x576 ";
                    resList += "352x288 ";
                    resList += "176x144 ";
                    resList += "128x96 ";
                } else if (height >= 704) {
                    resList += "704x576 ";
                    resList += "352x288 ";
                    resList += "176x144 ";
                    resList += "128x96 ";
                } else if (height >= 352) {
                    resList += "352x288 ";
                    resList += "176x144 ";
                    resList += "128x96 ";
                } else if (height >= 176) {
                    resList += "176x144 ";
                    resList += "128x96 ";
                } else {
                    resList += "128x96 ";
                }
            } else {
                // Landscape counterpart of the ladder above: width chooses the top rung, and each
                // size is written with its sides swapped.
                if (width >= 1408) {
                    resList += "1152x1408 ";
                    resList += "576x704 ";
                    resList += "288x352 ";
                    resList += "144x176 ";
                    resList += "96x128 ";
                } else if (width >= 704) {
                    resList += "576x704 ";
                    resList += "288x352 ";
                    resList += "144x176 ";
                    resList += "96x128 ";
                } else if (width >= 352) {
                    resList += "288x352 ";
                    resList += "144x176 ";
                    resList += "96x128 ";
                } else if (width >= 176) {
                    resList += "144x176 ";
                    resList += "96x128 ";
                } else {
                    resList += "96x128 ";
                }
            }
        } else if (rotate) {
            // For a portrait source with height of 1920 or more, the list starts with the source
            // size, rebuilt as round(width * ratio). The fixed short sides 720 down to 240 follow.
            // For 1080x1920 the result is "1920x1080 1280x720 1138x640 852x480 568x320 426x240".
            if (height >= 1920) {
                resList += Math.round((float) width * ratio) + "x" + width + " ";
                // Each long side is round(short * ratio), lowered by one when odd so both sides
                // stay even. For example, 480 * 1.7777778 = 853.33 rounds to 853 and becomes 852.
                // The short sides are already even. In these branches the last entry has no
                // trailing space, unlike in the skip ladders.
                resList += ((Math.round((float) 720 * ratio) % 2 == 0) ? Math.round(720 * ratio) : (Math.round(720 * ratio) - 1)) + "x720" + " ";
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? Math.round(640 * ratio) : (Math.round(640 * ratio) - 1)) + "x640" + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? Math.round(480 * ratio) : (Math.round(480 * ratio) - 1)) + "x480" + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? Math.round(320 * ratio) : (Math.round(320 * ratio) - 1)) + "x320" + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            } else if (((height >= Math.round((float) 720 * ratio)) && (height < Math.round((float) 1280 * ratio))) ||
                    (width >= 720)) {
                // This tier applies when height lies in [round(720 * ratio), round(1280 * ratio))
                // or width is at least 720. A 720x1280 source has 1280 in [1280, 2276), so its
                // list starts at 1280x720.
                resList += ((Math.round((float) 720 * ratio) % 2 == 0) ? Math.round(720 * ratio) : (Math.round(720 * ratio) - 1)) + "x720" + " ";
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? Math.round(640 * ratio) : (Math.round(640 * ratio) - 1)) + "x640" + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? Math.round(480 * ratio) : (Math.round(480 * ratio) - 1)) + "x480" + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? Math.round(320 * ratio) : (Math.round(320 * ratio) - 1)) + "x320" + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            } else if (((height >= Math.round((float) 640 * ratio)) && (height < Math.round((float) 720 * ratio))) ||
                    (width >= 640)) {
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? Math.round(640 * ratio) : (Math.round(640 * ratio) - 1)) + "x640" + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? Math.round(480 * ratio) : (Math.round(480 * ratio) - 1)) + "x480" + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? Math.round(320 * ratio) : (Math.round(320 * ratio) - 1)) + "x320" + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            } else if (((height >= Math.round((float) 480 * ratio)) && (height < Math.round((float) 640 * ratio))) ||
                    (width >= 480)) {
                // Tiers are tried from largest to smallest. Because height is about width * ratio,
                // each test in effect asks whether width has reached that short side. For 540x960,
                // the bounds 1280 and 1138 both exceed 960 and width is under 640, but 960 lies in
                // [853, 1138). The result is "852x480 568x320 426x240".
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? Math.round(480 * ratio) : (Math.round(480 * ratio) - 1)) + "x480" + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? Math.round(320 * ratio) : (Math.round(320 * ratio) - 1)) + "x320" + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            } else if (((height >= Math.round((float) 320 * ratio)) && (height < Math.round((float) 480 * ratio))) ||
                    (width >= 320)) {
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? Math.round(320 * ratio) : (Math.round(320 * ratio) - 1)) + "x320" + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            } else {
                // Any source that fits no tier gets the 240 entry alone, which can exceed the
                // source. For example, 200x300 has ratio 1.5 and gives "360x240".
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? Math.round(240 * ratio) : (Math.round(240 * ratio) - 1)) + "x240";
            }
        } else {
            // Landscape mirrors the portrait branch with the sides swapped: width chooses the tier
            // and the fixed value is written first. At 1920 or more, the first entry is height and
            // width taken as they are. A 1920x1080 source gives "1080x1920 720x1280 640x1138
            // 480x852 320x568 240x426".
            if (width >= 1920) {
                resList += height + "x" + width + " ";
                resList += ((Math.round((float) 720 * ratio) % 2 == 0) ? "720x" + Math.round(720 * ratio) : "720x" + (Math.round(720 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? "640x" + Math.round(640 * ratio) : "640x" + (Math.round(640 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? "480x" + Math.round(480 * ratio) : "480x" + (Math.round(480 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? "320x" + Math.round(320 * ratio) : "320x" + (Math.round(320 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            } else if (((width >= Math.round((float) 720 * ratio)) && (width < Math.round((float) 1280 * ratio))) ||
                    (height >= 720)) {
                // Chosen when width lies in [round(720 * ratio), round(1280 * ratio)) or height is
                // at least 720. A 1280x720 source has 1280 in [1280, 2276) and starts at 720x1280.
                resList += ((Math.round((float) 720 * ratio) % 2 == 0) ? "720x" + Math.round(720 * ratio) : "720x" + (Math.round(720 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? "640x" + Math.round(640 * ratio) : "640x" + (Math.round(640 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? "480x" + Math.round(480 * ratio) : "480x" + (Math.round(480 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? "320x" + Math.round(320 * ratio) : "320x" + (Math.round(320 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            } else if (((width >= Math.round((float) 640 * ratio)) && (width < Math.round((float) 720 * ratio))) ||
                    (height >= 640)) {
                resList += ((Math.round((float) 640 * ratio) % 2 == 0) ? "640x" + Math.round(640 * ratio) : "640x" + (Math.round(640 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? "480x" + Math.round(480 * ratio) : "480x" + (Math.round(480 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? "320x" + Math.round(320 * ratio) : "320x" + (Math.round(320 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            } else if (((width >= Math.round((float) 480 * ratio)) && (width < Math.round((float) 640 * ratio))) ||
                    (height >= 480)) {
                // A square 500x500 has ratio 1, fails the 720 and 640 tests and lands here because
                // width lies in [480, 640). The result is "480x480 320x320 240x240".
                resList += ((Math.round((float) 480 * ratio) % 2 == 0) ? "480x" + Math.round(480 * ratio) : "480x" + (Math.round(480 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? "320x" + Math.round(320 * ratio) : "320x" + (Math.round(320 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            } else if (((width >= Math.round((float) 320 * ratio)) && (width < Math.round((float) 480 * ratio))) ||
                    (height >= 320)) {
                resList += ((Math.round((float) 320 * ratio) % 2 == 0) ? "320x" + Math.round(320 * ratio) : "320x" + (Math.round(320 * ratio) - 1)) + " ";
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            } else {
                // As in the portrait branch, a small landscape source such as 300x200 still
                // receives "240x360".
                resList += ((Math.round((float) 240 * ratio) % 2 == 0) ? "240x" + Math.round(240 * ratio) : "240x" + (Math.round(240 * ratio) - 1));
            }
        }
        // The result is never empty, because each branch appends at least one entry.
        return resList;
    }

    /**
     * Single-row prompt menu built on CustomPowerMenu, with TitleMenuAdapter given the one String
     * item. It pops elastically from the centre and is focusable. The listener is a raw type, so
     * the clicked item reaches it as Object and must be cast by the caller.
     */
    public static CustomPowerMenu createLoginMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener listener) {

        CustomPowerMenu powerMenu = new CustomPowerMenu.Builder<>(context, new TitleMenuAdapter())
                .addItem("You need to login!")
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.ELASTIC_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setFocusable(true)
                .setOnMenuItemClickListener(listener)
                .setOnBackgroundClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Background clicks are ignored.
                    }
                }).build();
        return powerMenu;
    }

}
