/*
 * Robolectric tests for downloading from a post link on BrInstagramActivity, and for the gallery's
 * tabs and full view. Results are checked through the files saved() finds in AppUtils.downloadDir,
 * the toasts shown and the intents started. Each test starts with a fresh download folder and
 * server routing from AppHost.setUp. The gallery test writes its own files, then goes from the
 * gallery list to the full view to share, play and delete.
 */
package com.zalratec.video.insta.downloader.bright;

import static com.zalratec.video.insta.downloader.bright.AppHost.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalratec.video.insta.downloader.bright.activity.BrGalleryActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrGalleryFullViewActivity;
import com.zalratec.video.insta.downloader.bright.activity.BrInstagramActivity;
import com.zalratec.video.insta.downloader.bright.fragment.GalleryFragment;
import com.zalratec.video.insta.downloader.bright.fragment.GalleryFragment2;
import com.zalratec.video.insta.downloader.bright.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import stubs.server.StandInServer;

/** Link download and the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DownloadGalleryTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.setUp();
        AppHost.grantStorage();
    }

    @Test
    public void linkFromClipboardOrSharedTextDownloadsEveryItem() {
        ClipboardManager clipboard = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the screen starts, because the screen fills its field from the
        // clipboard when it opens; the query string is kept as it is.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/p/AwFlow02/?igshid=abc"));
        BrInstagramActivity screen = AppHost.start(BrInstagramActivity.class);
        assertEquals("http://www.instagram.com/p/AwFlow02/?igshid=abc", screen.urlInput.getText().toString());
        screen.downloadButton.performClick();
        // Files are named insta_ plus the post id, with _1, _2 and so on for carousel items; a
        // single video has no index, as insta_3003.mp4 shows.
        AppHost.waitFor("the three items of the carousel", () -> saved().size() == 3);
        assertEquals(List.of("insta_3002_1.png", "insta_3002_2.mp4", "insta_3002_3.png"), saved());
        // One toast per saved item: three.
        AppHost.waitFor("the saved message", () -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to " + AppUtils.downloadPath));

        // The clipboard still holds the AwFlow02 link; the field showing AwFlow03 proves the
        // "CopyIntent" extra takes precedence.
        Intent shared = new Intent(AppHost.app(), BrInstagramActivity.class)
                .putExtra("CopyIntent", "http://www.instagram.com/p/AwFlow03/");
        BrInstagramActivity fromShare = AppHost.start(BrInstagramActivity.class, shared);
        assertEquals("http://www.instagram.com/p/AwFlow03/", fromShare.urlInput.getText().toString());
        fromShare.downloadButton.performClick();
        AppHost.waitFor("the video of the post", () -> saved().contains("insta_3003.mp4"));
        // The three carousel files stay, plus the one video: four.
        assertEquals(4, saved().size());
    }

    @Test
    public void linkChecksGiveTheirMessages() {
        BrInstagramActivity screen = AppHost.start(BrInstagramActivity.class);
        assertEquals("", screen.urlInput.getText().toString());
        screen.downloadButton.performClick();
        assertEquals("Please enter a post link", ShadowToast.getTextOfLatestToast());
        // Plain words and a link on another host both get the "valid" message.
        for (String text : new String[]{"just some words", "http://www.example.com/p/AwFlow01/"}) {
            screen.urlInput.setText(text);
            screen.downloadButton.performClick();
            assertEquals(text, "Please enter a valid post link", ShadowToast.getTextOfLatestToast());
        }
        // After idling, still three toasts and no files: a rejected link starts no download.
        AppHost.idle(500);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(saved().isEmpty());

        // A link to a post the server does not have: the wait ends and the user is told
        screen.urlInput.setText("http://www.instagram.com/p/NoSuchPost/");
        screen.downloadButton.performClick();
        AppHost.waitFor("the failure message", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryTabsOpenShareAndDelete() throws Exception {
        // The folder may not exist yet in this test's storage. Of the four files, the .txt belongs
        // to neither tab, leaving two images and one video.
        AppUtils.downloadDir.mkdirs();
        for (String name : new String[]{"insta_1.png", "insta_2.jpg", "insta_3.mp4", "notes.txt"}) {
            Files.write(new File(AppUtils.downloadDir, name).toPath(), new byte[]{1, 2, 3});
        }
        // The app goes through its splash, as a user's would, before the gallery opens.
        AppHost.startApp(server, false);
        BrGalleryActivity gallery = AppHost.start(BrGalleryActivity.class);
        assertEquals(Arrays.asList("Images", "Videos"), Arrays.asList(
                gallery.tabLayout.getTabAt(0).getText().toString(), gallery.tabLayout.getTabAt(1).getText().toString()));
        RecyclerView images = list(gallery, GalleryFragment.class);
        assertEquals(2, images.getAdapter().getItemCount());

        AppHost.row(images, 1).performClick();
        BrGalleryFullViewActivity full = (BrGalleryFullViewActivity) AppHost.follow(gallery);
        // The pages are compared as a set, since their order is not asserted; pages.get(1) is the
        // file the pager's current item shows.
        List<File> pages = new ArrayList<>((ArrayList<File>) full.getIntent().getSerializableExtra("ImageDataFile"));
        assertEquals(Set.of("insta_1.png", "insta_2.jpg"), names(pages));
        ViewPager pager = full.findViewById(R.id.vp_gallery);
        assertEquals(1, pager.getCurrentItem());
        File shown = pages.get(1);

        page(pager).findViewById(R.id.im_share).performClick();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream URI ends with the shown file's name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(shown.getName()));

        page(pager).findViewById(R.id.im_delete).performClick();
        assertFalse(shown.exists());
        AppHost.idle(200);
        // One image is left, so the pager drops to a single page and the screen stays open.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(full.isFinishing());

        // Switching to the Videos tab.
        gallery.viewPager.setCurrentItem(1);
        AppHost.idle(200);
        RecyclerView videos = list(gallery, GalleryFragment2.class);
        assertEquals(1, videos.getAdapter().getItemCount());
        AppHost.row(videos, 0).performClick();
        BrGalleryFullViewActivity video = (BrGalleryFullViewActivity) AppHost.follow(gallery);
        ViewPager videoPager = video.findViewById(R.id.vp_gallery);
        assertEquals(View.VISIBLE, page(videoPager).findViewById(R.id.im_vpPlay).getVisibility());
        page(videoPager).findViewById(R.id.im_vpPlay).performClick();
        Intent play = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith("insta_3.mp4"));
        // The URI is a content URI with a read grant, so the app that plays it can open the file.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        page(videoPager).findViewById(R.id.im_delete).performClick();
        assertFalse(new File(AppUtils.downloadDir, "insta_3.mp4").exists());
        // Deleting the only video leaves no page, so the screen finishes, unlike the image case
        // above.
        assertTrue(video.isFinishing());
    }

    private static Set<String> names(List<File> files) {
        Set<String> names = new TreeSet<>();
        files.forEach(f -> names.add(f.getName()));
        return names;
    }

    private static RecyclerView list(BrGalleryActivity gallery, Class<? extends Fragment> type) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            // An exact class match, so GalleryFragment2 is never taken for GalleryFragment even if
            // it extends it; a tab that is not built yet fails with an AssertionError.
            if (f.getClass() == type) {
                return f.getView().findViewById(R.id.rv_fileList);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page the pager shows: the child laid out at its scroll position. */
    private static View page(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too. The one shown is the child whose
        // left edge equals the scroll position, and a width of 0 means it is not laid out yet.
        View[] found = new View[1];
        AppHost.waitFor("the page on screen", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getLeft() == pager.getScrollX() && child.getWidth() > 0) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
