package com.quanotra.community;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.quanotra.community.entity.Simpleness;
import com.quanotra.community.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would, from the launcher activity its manifest names, with
 * the backend stand-in holding its sample data (stubs/server/data). It follows each activity the
 * app starts by itself, prints its name and writes a PNG of each screen to target/screens/, and
 * stops at the first screen that waits for the user. Run: mvn -B test -Dtest=AppStart
 * With -Dstart.user='{"tokenId":..,"xqId":..,"xqName":..}' it starts as a returning user: the
 * guide was seen and that user is stored, as after a log-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.reset();
        Path sample = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = Backend.DATA.toPath().resolve(sample.relativize(file).toString());
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String user = System.getProperty("start.user");
        if (user != null) {
            new Simpleness().save();
            new Gson().fromJson(user, User.class).save();
        }
        File screens = new File("target/screens");
        screens.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        for (int screen = 1; next != null && screen <= 20; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // The screen waits for the user once it has started nothing for 5 s of its time.
            for (int step = 0; step < 50 && next == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            String name = String.format("%02d-%s", screen, type.getSimpleName());
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + name + (next == null ? " (waits for the user)" : ""));
            if (next != null && next.getComponent() == null) {
                System.out.println("it starts outside the app: " + next);
                next = null;
            }
        }
    }
}
