/*
 * Exercises NameRoomActivity, reached from Home's + button and the Kitchen tile of the room-type
 * grid. nameKitchen follows that path, and rooms reads the saved rooms for the signed-in email
 * from the local database. The tests press Add Room and check three outcomes: a saved row with its
 * upload and the device-type picker, a rename dialog when the name is already taken, and a room
 * icon taken from a picked and clipped picture.
 */
package com.drararia.klikr.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.drararia.klikr.R;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.db.MyDbUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.drararia.klikr.SignedInHome.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home + → a room type → Add Room saves and uploads the room and opens the device-type picker. */
public class NameRoomActivityTest extends RoomScreens {

    /** Home's + and the Kitchen tile of the room types. */
    private ActivityController<NameRoomActivity> nameKitchen(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.iv_add).performClick();
        SelectRoomTypeActivity types = follow(home.get(), SelectRoomTypeActivity.class).get();
        GridView grid = (GridView) types.findViewById(R.id.lv_item);
        // Twelve room types are expected before tile 2 (Kitchen) is tapped.
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        return follow(types, NameRoomActivity.class);
    }

    private List<RoomInfo> rooms() {
        return MyDbUtils.getRoomInfoList(context, email);
    }

    @Test
    public void addRoomSavesUploadsAndOpensDeviceTypes() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        // An Office room saved first makes Kitchen the second row, so it is read as rooms().get(1)
        // and has room_index 2.
        addRoom("Office", "office_icon", 5);
        NameRoomActivity name = nameKitchen(home).get();
        name.findViewById(R.id.btn_addroom).performClick();

        Intent next = shadowOf(name).getNextStartedActivity();
        assertEquals(SelectDeviceTypeActivity.class.getName(), next.getComponent().getClassName());
        RoomInfo kitchen = rooms().get(1);
        assertEquals("Kitchen", kitchen.room_name);
        assertEquals("kitchen_icon", kitchen.room_icon);
        // room_type 3 is the value saved for the Kitchen tile.
        assertEquals(3, kitchen.room_type);
        assertEquals(2, kitchen.room_index);
        assertFalse(kitchen.create_time.isEmpty());
        // The new room's local_id is passed on to the device-type picker.
        assertEquals(kitchen.local_id, next.getStringExtra("room_local"));
        assertTrue(name.isFinishing());
        // The upload writes the server's object id back into the row.
        waitUntil(() -> !rooms().get(1).unique_id.isEmpty());
    }

    @Test
    public void takenNameGetsRenameDialog() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        // A Kitchen already exists, so the same name must be refused.
        addRoom("Kitchen", "kitchen_icon", 3);
        NameRoomActivity name = nameKitchen(home).get();
        name.findViewById(R.id.btn_addroom).performClick();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Still one room: nothing was saved, and no next screen was started.
        assertEquals(1, rooms().size());
        assertEquals(null, shadowOf(name).getNextStartedActivity());
    }

    @Test
    public void pickedPictureBecomesRoomIcon() throws Exception {
        ActivityController<HomeActivity> home = signedInHome();
        NameRoomActivity name = nameKitchen(home).get();
        // The camera button opens a photo dialog whose "choose" button starts an ACTION_PICK
        // intent.
        name.findViewById(R.id.iv_camera).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        photo.findViewById(R.id.btn_choose).performClick();
        Intent pick = shadowOf(name).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 640×480 PNG is written to the cache so the Uri returned below points to a
        // readable file.
        File picture = new File(context.getCacheDir(), "garden.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Plays the gallery's part by returning the file Uri as the result of the pick intent.
        shadowOf(name).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ClipPictureActivity clip = follow(name, ClipPictureActivity.class).get();
        clip.findViewById(R.id.btn_confirm).performClick();
        // The clip screen was built separately, so its result code and intent are handed to the
        // name screen by hand.
        shadowOf(name).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        name.findViewById(R.id.btn_addroom).performClick();

        String icon = rooms().get(0).room_icon;
        // The saved room_icon is the path sent back in the "bitmap" extra, and that file must be
        // non-empty.
        assertEquals(shadowOf(clip).getResultIntent().getStringExtra("bitmap"), icon);
        assertTrue(new File(icon).length() > 0);
    }
}
