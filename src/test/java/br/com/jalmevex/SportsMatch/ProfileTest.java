/*
 * Robolectric tests for the ranking, achievements, the profile and its photo, settings and edit
 * profile, the about, tutorial and terms screens, the agents and press form, account change and
 * logout. Each test signs a user in through AppTest, moves between screens by clicking buttons and
 * opening the intent that was started, polls with waitUntil for backend answers, and reads
 * activity fields directly. Two Camera shadows, selected per test with @Config, and a Gallery
 * content provider registered under the MediaStore authority supply the pictures. State is carried
 * across screens by UserInformation's current user and the "autologin_data" preference;
 * PARSER.parseCurrentUser with an empty JSON object clears the current user to simulate a restart.
 */
package br.com.jalmevex.SportsMatch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import informations.UserInformation;
import testing.AppTest;
import utils.PARSER;
import views.TopBarStyle6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ranking, achievements, profile and its photo, settings, edit profile, about, terms,
 * agents and press form, change account and logout.
 */
public class ProfileTest extends AppTest {

    // ---- jobs ----

    @Test
    public void rankingMarksTheTopThreeAndTheUserAndOpensAnotherUsersAchievements() throws Exception {
        signIn(1);
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.topBar).findViewById(R.id.btnRanking).performClick();
        RankingActivity ranking = open(next(menu), RankingActivity.class);
        waitUntil(() -> ranking.adapter != null);
        // User 1 is ranked second with 1250 points, and the subtitle formats both into the
        // ranking_description string.
        assertEquals(String.format(ranking.getString(R.string.ranking_description), "2º", 1250), text(ranking, R.id.txtSubtitle));
        assertEquals(10, ranking.adapter.getCount());
        // The first three rows start their gradient with gold, silver and bronze; row 3 uses the
        // plain gray stripe.
        assertEquals(R.color.colorGoldFirst, rowColor(ranking, 0));
        assertEquals(R.color.colorSilverFirst, rowColor(ranking, 1));
        assertEquals(R.color.colorBronzeFirst, rowColor(ranking, 2));
        assertEquals("a plain stripe", R.color.colorGrayLight, rowColor(ranking, 3));
        // Row 1 is the signed-in user's, so only it shows the your-position frame.
        assertEquals(View.VISIBLE, laidOutRow(ranking.listView, 1).findViewById(R.id.frameYourPosition).getVisibility());
        assertEquals(View.GONE, laidOutRow(ranking.listView, 0).findViewById(R.id.frameYourPosition).getVisibility());

        // Row 3 belongs to another user; its click starts AchievementsActivity for that user,
        // whose Configure button is hidden.
        laidOutRow(ranking.listView, 3).findViewById(R.id.bg).performClick();
        AchievementsActivity other = open(started(ranking, AchievementsActivity.class), AchievementsActivity.class);
        TopBarStyle6 bar = other.topBar;
        assertEquals("Marcos", bar.getTxtUserName().getText().toString());
        assertEquals("450", bar.getTxtScore().getText().toString());
        assertEquals("4", bar.getTxtRanking().getText().toString());
        assertEquals("30", bar.getTxtCoins().getText().toString());
        assertEquals(View.GONE, other.btnConfigure.getVisibility());
        // Idling the looper for 3 seconds lets the progress animation finish, so the asserted
        // progress is the final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(70, other.progressBarBonusRound.getProgressBar().getProgress());
    }

    @Test
    public void ownAchievementsShowTheFourRingsAndConfigureOpensTheProfile() throws Exception {
        signIn(1);
        AchievementsActivity achievements = open(click(menu(), R.id.btnAchievements), AchievementsActivity.class);
        waitUntil(() -> achievements.frameLoading.getVisibility() == View.GONE);
        // Same 3-second idle so each of the four rings has reached its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(80, achievements.progressBarBonusRound.getProgressBar().getProgress());
        assertEquals(45, achievements.progressRandomMatch.getProgressBar().getProgress());
        assertEquals(60, achievements.progressPlayoffs.getProgressBar().getProgress());
        assertEquals(30, achievements.progressInteractions.getProgressBar().getProgress());
        assertEquals("80%", achievements.progressBarBonusRound.getTxtPercent().getText().toString());
        assertEquals("Ana", achievements.topBar.getTxtUserName().getText().toString());
        // Configure on one's own achievements leads to ProfileActivity.
        open(click(achievements, R.id.btnConfigure), ProfileActivity.class);
    }

    @Test
    @Config(shadows = CameraWithPicture.class)
    public void photoFromTheCameraIsRotatedAndUploaded() throws Exception {
        // Back camera at id 0 and front at id 1, so the camera switch can be traced through the
        // last opened id.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        ProfileActivity profile = profileWithMediaPermissions();
        profile.txtChangePicture.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePicture).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(profile).getNextStartedActivityForResult();
        // The camera is started for a result with id 1, which identifies the profile screen as the
        // caller.
        assertEquals(1, toCamera.intent.getIntExtra("id", 0));

        // setup runs the full create-start-resume cycle; the surface is supplied separately by
        // surfaceReady.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup();
        assertEquals(0, surfaceReady(controller));
        controller.get().findViewById(R.id.btnSwitchCamera).performClick();
        // Switching recreates the preview and opens camera 1, the front one.
        assertEquals("the front camera", 1, surfaceReady(controller));

        File first = takePicture(controller.get());
        controller.get().findViewById(R.id.btnNewPicture).performClick();
        // Taking a new picture deletes the previous file and reopens the preview.
        assertFalse("retake deletes the picture", first.exists());
        surfaceReady(controller);
        // Accept stays hidden until another picture has been taken.
        assertEquals(View.GONE, controller.get().findViewById(R.id.btnAccept).getVisibility());
        takePicture(controller.get());
        controller.get().findViewById(R.id.btnAccept).performClick();

        ShadowActivity.IntentForResult toPicker = shadowOf(controller.get()).getNextStartedActivityForResult();
        CameraPhotoPickerActivity picker = open(toPicker.intent, CameraPhotoPickerActivity.class);
        // One rotation, then a 1-second idle so the rotation completes before Close returns the
        // result.
        picker.findViewById(R.id.btnRotate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.btnClose).performClick();
        assertEquals(1, picker.rotationCount);
        Intent picked = shadowOf(picker).getResultIntent();
        // The picker's result names a file under the app cache directory.
        assertTrue(picked.getStringExtra("fullPath").startsWith(picker.getCacheDir().getPath()));

        // The picker's result goes to the camera screen, which finishes and hands its own result
        // and code on to the profile.
        shadowOf(controller.get()).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        assertTrue(controller.get().isFinishing());
        shadowOf(profile).receiveResult(toCamera.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        // The upload is asynchronous; the server names the stored image "user1_1.jpg", which is
        // also written into the saved login.
        waitUntil(() -> !UserInformation.getUserData().getImage().isEmpty());
        assertEquals("user1_1.jpg", UserInformation.getUserData().getImage());
        assertTrue(prefs().getString("autologin_data", "").contains("user1_1.jpg"));
    }

    @Test
    public void photoFromTheGalleryIsUploaded() throws Exception {
        // The JPEG is written to the cache so the path the Gallery provider returns points to a
        // real file.
        File photo = new File(app().getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(jpeg());
        out.close();
        Gallery.path = photo.getPath();
        // Registering the provider under the MediaStore authority routes the profile's image
        // queries to it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

        ProfileActivity profile = profileWithMediaPermissions();
        profile.imgPortrait.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChoosePicture).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, toGallery.intent.getAction());
        // The picked URI names image 7; the provider returns the same path for any URI.
        shadowOf(profile).receiveResult(toGallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        // Only after the gallery result does the profile start the photo picker, before the
        // upload.
        ShadowActivity.IntentForResult toPicker = shadowOf(profile).getNextStartedActivityForResult();
        CameraPhotoPickerActivity picker = open(toPicker.intent, CameraPhotoPickerActivity.class);
        picker.findViewById(R.id.btnClose).performClick();
        shadowOf(profile).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> !UserInformation.getUserData().getImage().isEmpty());
        assertEquals("user1_1.jpg", UserInformation.getUserData().getImage());
    }

    @Test
    public void refusedMediaPermissionShowsItsError() throws Exception {
        signIn(1);
        ProfileActivity profile = profile();
        profile.txtChangePicture.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // Three permissions are requested; denying only the second is enough to stop the flow.
        assertEquals(3, asked.requestedPermissions.length);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertToast(R.string.error_media_permission_not_granted);
        // With a permission refused no picture dialog is created.
        assertNull("no picker", ShadowDialog.getLatestDialog());
    }

    @Test
    public void changeAccountSignsInAnotherUser() throws Exception {
        signIn(1);
        ProfileActivity profile = profile();
        ProfileSignInActivity signIn = open(click(profile, R.id.btnChangeAccount), ProfileSignInActivity.class);
        type(signIn, R.id.etxtEmail, "bruno@");
        type(signIn, R.id.etxtPass, "bruno12345");
        // "bruno@" fails the e-mail check before any sign-in request.
        assertToast(signIn, R.id.btnEnter, R.string.error_invalid_email);
        enter(signIn, "bruno@example.com", "bruno12345");
        assertEquals("Bruno", UserInformation.getUserData().getNickname());
        // Draining the main looper finishes the queued work of the sign-in before the profile
        // refreshes in onResume.
        shadowOf(Looper.getMainLooper()).idle();
        profile.onResume();
        assertEquals("Bruno", profile.txtName.getText().toString());
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndForgetsTheSavedLogin() throws Exception {
        signIn(1);
        // A saved login is seeded so the test can see logout clear it.
        prefs().put("autologin_data", UserInformation.getUserData().toJSON().toString());
        ProfileActivity profile = profile();
        Intent toLogin = click(profile, R.id.btnLogout);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Logout opens LoginActivity with CLEAR_TOP, finishes the profile and empties the saved
        // login.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(profile.isFinishing());
        assertEquals("", prefs().getString("autologin_data", ""));
    }

    @Test
    public void editProfileSavesOnTheServerAndTheValuesStayAfterARestart() throws Exception {
        signIn(1);
        Settings2Activity edit = open(click(profile(), R.id.btnEdit), Settings2Activity.class);
        // The stored birth date is shown as day/month/year.
        assertEquals("18/04/1992", edit.editTxtBirthDate.getText().toString());
        edit.editTxtName.setText("Ana Maria");
        edit.etxtPass.setText("newpass1");
        edit.spinnerGender.setSelection(1);
        edit.switchNews.setChecked(false);
        // Digits only are typed into the birth date; the stored form below is "1992-04-19".
        type(edit.editTxtBirthDate, "19041992");
        edit.btnSave.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());

        // a restart: the login screen signs in again from the saved login
        PARSER.parseCurrentUser(new JSONObject());
        LoginActivity login = open(LoginActivity.class);
        assertEquals(MainMenuActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("Ana Maria", UserInformation.getUserData().getNickname());
        // Gender spinner position 1 is stored as "M"; turning the news switch off stores 0.
        assertEquals("M", UserInformation.getUserData().getSexo());
        assertEquals(0, UserInformation.getUserData().getAcceptNews());
        assertEquals("1992-04-19", UserInformation.getUserData().getBirthDate());

        // and the server has them: a sign-in with the new password answers them
        ProfileSignInActivity signIn = open(ProfileSignInActivity.class);
        // Cleared again so the values read after sign-in come only from the server's answer for
        // the new password.
        PARSER.parseCurrentUser(new JSONObject());
        enter(signIn, "ana@example.com", "newpass1");
        assertEquals("Ana Maria", UserInformation.getUserData().getNickname());
        assertEquals("M", UserInformation.getUserData().getSexo());
    }

    @Test
    public void settingsEditModeSavesAndChangesThePassword() throws Exception {
        signIn(1);
        SettingsActivity settings = settings();
        assertEquals("Brazil", settings.txtNacionality.getText().toString());
        // The top bar's right button enters edit mode and relabels itself Save; the next press
        // saves.
        settings.topBar.getBtnRight().performClick();
        assertEquals(View.VISIBLE, settings.editTxtName.getVisibility());
        assertEquals(settings.getString(R.string.save), settings.topBar.getTxtBtnRight().getText().toString());
        settings.editTxtName.setText("Ana Paula");
        settings.topBar.getBtnRight().performClick();
        waitForToast(R.string.info_updated);
        assertEquals("Ana Paula", settings.txtName.getText().toString());
        assertEquals(View.GONE, settings.editTxtName.getVisibility());

        settings.btnChangePassword.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "abc" fails the password rule before the match check is reached.
        type(dialog, R.id.editTxtPassword, "abc");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertToast(R.string.error_invalid_password);
        type(dialog, R.id.editTxtPassword, "secret99");
        type(dialog, R.id.editTxtConfirmPassword, "secret98");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertToast(R.string.error_password_doesnt_match);
        type(dialog, R.id.editTxtConfirmPassword, "secret99");
        // Toasts are reset so waitForToast can only see the toast from this confirm.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnConfirm).performClick();
        // A valid password closes the dialog before the update answer arrives.
        assertFalse(dialog.isShowing());
        waitForToast(R.string.info_updated);

        // Signing in with the new password proves the server stored it along with the new name.
        enter(open(ProfileSignInActivity.class), "ana@example.com", "secret99");
        assertEquals("Ana Paula", UserInformation.getUserData().getNickname());
    }

    @Test
    public void aboutTheTutorialAndTheTermsOpenFromSettings() throws Exception {
        signIn(1);
        SettingsActivity settings = settings();
        AboutActivity about = open(click(settings, R.id.btnAboutUs), AboutActivity.class);
        // Two pages, and only the current page's indicator is visible.
        assertEquals(2, about.adapter.getCount());
        assertEquals(View.VISIBLE, about.findViewById(R.id.imgCircleIndicator0).getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.imgCircleIndicator1).getVisibility());
        about.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, about.findViewById(R.id.imgCircleIndicator1).getVisibility());
        // The studies button opens StudiesActivity and finishes the about screen.
        open(click(about, R.id.btnCallStudies), StudiesActivity.class);
        assertTrue(about.isFinishing());

        // the tutorial returns to settings at its end
        TutorialActivity tutorial = open(click(settings, R.id.btnSeeTutorial), TutorialActivity.class);
        // Page 4 is the tutorial's last; its start button starts nothing when opened from settings
        // and just finishes.
        tutorial.pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no splash screen", click(tutorial, R.id.btnStartToCompare));
        assertTrue(tutorial.isFinishing());

        // the privacy policy and the terms both open the terms of use
        open(click(settings, R.id.btnPolicyPrivacy), TermsOfUseActivity.class);
        TermsOfUseActivity terms = open(click(settings, R.id.btnUseTerms), TermsOfUseActivity.class);
        terms.topBar.getLeftButton().performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void agentsAndPressFormChecksEachFieldAndSendsTheMessage() throws Exception {
        signIn(1);
        AgentsAndRPActivity form = open(click(settings(), R.id.btnAgentsAndRepresentatives), AgentsAndRPActivity.class);
        // The form is prefilled with the signed-in user's name and e-mail.
        assertEquals("Ana", form.inputAGRPName.getText().toString());
        assertEquals("ana@example.com", form.inputAGRPEmail.getText().toString());
        form.inputAGRPName.setText("");
        // Checks run in order name, e-mail, message, so each fix uncovers the next error.
        assertToast(form, R.id.btnSendAGRPMessage, R.string.error_fill_name);
        form.inputAGRPName.setText("Ana");
        form.inputAGRPEmail.setText("ana@");
        assertToast(form, R.id.btnSendAGRPMessage, R.string.error_invalid_email);
        form.inputAGRPEmail.setText("ana@example.com");
        assertToast(form, R.id.btnSendAGRPMessage, R.string.error_fill_message);
        form.inputAGRPMessage.setText("An interview, please.");
        form.btnSendAGRPMessage.performClick();
        waitForToast(R.string.msg_sent);
        // After the send succeeds the message field is cleared.
        assertEquals("", form.inputAGRPMessage.getText().toString());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void rankingAppendsTheUsersOwnRowWhenTheUserIsNotInTheTopTen() throws Exception {
        // User 4 is outside the top ten, so the list has 11 rows and the last is their own.
        signIn(4);
        RankingActivity ranking = open(RankingActivity.class);
        waitUntil(() -> ranking.adapter != null);
        assertEquals(11, ranking.adapter.getCount());
        View own = laidOutRow(ranking.listView, 10);
        assertEquals("Diego", text(own, R.id.txtRankUserName));
        assertEquals("14", text(own, R.id.txtRankUserPosition));
        assertEquals(View.VISIBLE, own.findViewById(R.id.frameYourPosition).getVisibility());
        // The appended own row uses the top bar colour rather than a medal or stripe colour.
        assertEquals(R.color.colorTopBar6UpperFirst, rowColor(ranking, 10));
    }

    @Test
    public void serverRefusalsShowTheirErrors() throws Exception {
        signIn(1);
        // An expired token makes the backend refuse each request below.
        UserInformation.getUserData().setToken("expired");
        RankingActivity ranking = open(RankingActivity.class);
        waitForToast(R.string.error_could_not_load_rank);

        // A refused achievements load toasts, finishes and starts the main menu.
        AchievementsActivity achievements = open(AchievementsActivity.class);
        waitUntil(achievements::isFinishing);
        assertToast(R.string.error_could_not_load_profile);
        assertEquals(MainMenuActivity.class.getName(), next(achievements).getComponent().getClassName());

        // Signing in again gives a valid token, so only the empty file makes the upload fail and
        // the image stays empty.
        signIn(1);
        File empty = File.createTempFile("empty", ".jpg");
        ProfileActivity profile = open(ProfileActivity.class);
        profile.UploadPicture(empty.getPath());
        waitForToast(R.string.error_could_not_upload_profile_picture);
        assertEquals("", UserInformation.getUserData().getImage());
    }

    @Test
    public void editProfileChecksOnlyTheFieldsTheUserChanged() throws Exception {
        signIn(1);
        Settings2Activity edit = open(Settings2Activity.class);
        // Each invalid value gets its own toast; clearing it afterwards removes the field from the
        // checks.
        edit.editTxtName.setText("A");
        assertToast(edit, R.id.btnSave, R.string.error_invalid_nickname);
        edit.editTxtName.setText("");
        edit.editTxtEmail.setText("ana@");
        assertToast(edit, R.id.btnSave, R.string.error_invalid_email);
        edit.editTxtEmail.setText("");
        edit.etxtPass.setText("a b c d e");
        assertToast(edit, R.id.btnSave, R.string.error_no_spacing_password);
        edit.etxtPass.setText("");
        // "31022000" is day 31 of February, which the date check refuses.
        type(edit.editTxtBirthDate, "31022000");
        assertToast(edit, R.id.btnSave, R.string.error_invalid_birth_date);

        // emptied fields keep the stored values
        type(edit.editTxtBirthDate, "");
        edit.btnSave.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ana", UserInformation.getUserData().getNickname());
        assertEquals("ana@example.com", UserInformation.getUserData().getEmail());
        assertEquals("1992-04-18", UserInformation.getUserData().getBirthDate());
    }

    @Test
    public void settingsChecksTheEditsAndBackLeavesEditMode() throws Exception {
        signIn(1);
        SettingsActivity settings = settings();
        settings.topBar.getBtnRight().performClick();
        settings.editTxtEmail.setText("ana@");
        settings.topBar.getBtnRight().performClick();
        assertToast(R.string.error_invalid_email);
        settings.editTxtEmail.setText("");
        // A partial date "3102" is refused as a birth date.
        type(settings.editTxtBirthDate, "3102");
        settings.topBar.getBtnRight().performClick();
        assertToast(R.string.error_invalid_birth_date);
        type(settings.editTxtBirthDate, "");
        // Spinner position 0 counts as no nationality chosen.
        settings.spinnerNacionality.setSelection(0);
        settings.topBar.getBtnRight().performClick();
        assertToast(R.string.error_select_your_nacionality);
        // The first back leaves edit mode and shows the plain text views again; the second
        // finishes.
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.txtName.getVisibility());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cameraWithoutItsScreenIdClosesWithAnError() {
        // Without the "id" extra the camera screen cannot tell its caller, so it finishes at once
        // with an error toast.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        assertTrue(camera.isFinishing());
        assertToast(R.string.error_an_error_has_occurred);
    }

    @Test
    @Config(shadows = CameraTakingItsTime.class)
    public void aSecondTapWhileThePictureIsTakenIsIgnored() throws Exception {
        // The pending callback is static and outlives a test, so it is cleared first.
        CameraTakingItsTime.picture = null;
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app(), CameraActivity.class).putExtra("id", CameraActivity.SCREEN_PROFILE)).setup();
        surfaceReady(controller);
        controller.get().findViewById(R.id.btnTakePicture).performClick();
        // The shadow throws on a take while one is pending; the activity does not finish, so the
        // second tap never reaches the camera.
        controller.get().findViewById(R.id.btnTakePicture).performClick();
        // Delivering the JPEG only now completes the single pending take.
        CameraTakingItsTime.picture.onPictureTaken(jpeg(), null);
        waitUntil(() -> controller.get().findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void settingsKeepTheEditsAfterAFailedCheckAndTheStoredNameForAnErasedOne() throws Exception {
        signIn(1);
        SettingsActivity settings = settings();
        settings.topBar.getBtnRight().performClick();
        // A name typed and erased, and an e-mail typed and erased, leave the stored name and
        // e-mail in place after saving.
        type(settings.editTxtName, "Ana Paula");
        type(settings.editTxtName, "");
        type(settings.editTxtEmail, "ana@");
        type(settings.editTxtEmail, "");
        settings.topBar.getBtnRight().performClick();
        waitForToast(R.string.info_updated);
        assertEquals("Ana", settings.txtName.getText().toString());
        assertEquals("Ana", UserInformation.getUserData().getNickname());
        assertEquals("ana@example.com", UserInformation.getUserData().getEmail());

        settings.topBar.getBtnRight().performClick();
        type(settings.editTxtName, "Ana Paula");
        type(settings.editTxtEmail, "ana@");
        // After a failed check the screen stays in edit mode with the typed values kept.
        settings.topBar.getBtnRight().performClick();
        assertToast(R.string.error_invalid_email);
        assertEquals(View.VISIBLE, settings.editTxtName.getVisibility());
        assertEquals("Ana Paula", settings.editTxtName.getText().toString());
        assertEquals("ana@", settings.editTxtEmail.getText().toString());
    }

    // ---- the device: a camera that takes a picture, a gallery that holds one ----

    /** A camera whose picture comes later; like a device's, it refuses a second take until then. */
    @Implements(Camera.class)
    public static class CameraTakingItsTime extends ShadowCamera {
        /**
         * The JPEG callback of the take in progress; null while no take is pending.
         */
        static Camera.PictureCallback picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Refuses a second take while one is pending, as a device camera does.
            if (picture != null) {
                throw new RuntimeException("takePicture failed");
            }
            picture = jpeg;
        }
    }

    /** Robolectric's camera, which also delivers a JPEG picture when the app takes one. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * The camera the shadow wraps, passed on to the callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Delivers the picture synchronously, inside the app's takePicture call.
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    /** The media store's images: every row is the one picture at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is built; every query answers with it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the URI, projection and selection: one row with only the DATA column,
            // holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing; the tests only query.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---- helpers ----

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap compressed as JPEG at quality 90, enough for a decodable
        // picture.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /** The window gives the (re)created camera screen its surface; returns the id of the camera it opened. */
    private static int surfaceReady(ActivityController<CameraActivity> controller) {
        // Idling first lets a recreated activity settle, so controller.get() returns the current
        // camera screen.
        shadowOf(Looper.getMainLooper()).idle();
        CameraActivity camera = controller.get();
        SurfaceView preview = camera.findViewById(R.id.cameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Creating the surface and then changing it to 1080 by 1920 makes the screen open its
        // camera and start the preview.
        camera.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 1080, 1920);
        return ShadowCamera.getLastOpenedCameraId();
    }

    /** Takes a picture and waits for it to be saved; returns its file. */
    private File takePicture(CameraActivity camera) throws InterruptedException {
        camera.findViewById(R.id.btnTakePicture).performClick();
        // Accept appears only once the picture has been saved, and the take button is hidden at
        // the same time.
        waitUntil(() -> camera.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, camera.findViewById(R.id.btnTakePicture).getVisibility());
        File picture = new File(camera.fullPath);
        assertTrue(picture.exists());
        return picture;
    }

    private ProfileActivity profileWithMediaPermissions() throws Exception {
        signIn(1);
        // All three media permissions are granted in advance so the picture dialog opens without a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return profile();
    }

    /** The colour resource whose value starts the row's gradient. */
    private static int rowColor(RankingActivity ranking, int position) {
        // Reads the first gradient colour and returns the first candidate resource with the same
        // value, or 0 when none matches.
        int color = ((GradientDrawable) laidOutRow(ranking.listView, position).findViewById(R.id.bg).getBackground()).getColors()[0];
        for (int id : new int[]{R.color.colorGoldFirst, R.color.colorSilverFirst, R.color.colorBronzeFirst, R.color.colorWhite,
                R.color.colorGrayLight, R.color.colorTopBar6UpperFirst}) {
            if (ContextCompat.getColor(ranking, id) == color) {
                return id;
            }
        }
        return 0;
    }

    private static void assertToast(Activity activity, int buttonId, int messageId) {
        // Clicks the button, then expects that message in the latest toast.
        activity.findViewById(buttonId).performClick();
        assertToast(messageId);
    }

    /** Signs in on the change-account screen and waits until it closes. */
    private static void enter(ProfileSignInActivity signIn, String email, String password) throws InterruptedException {
        type(signIn, R.id.etxtEmail, email);
        type(signIn, R.id.etxtPass, password);
        signIn.findViewById(R.id.btnEnter).performClick();
        // The screen finishes only after a successful sign-in, so this also awaits the server.
        waitUntil(signIn::isFinishing);
    }

    /** The profile, reached through the achievements' Configure. */
    private static ProfileActivity profile() {
        // Reached through menu, achievements and its Configure button, the same path a user takes.
        return open(click(open(click(menu(), R.id.btnAchievements), AchievementsActivity.class), R.id.btnConfigure), ProfileActivity.class);
    }

    private static SettingsActivity settings() {
        return open(click(menu(), R.id.btnSettings), SettingsActivity.class);
    }
}
