/*
 * Runs the sign-in screen. When valid autologin data is stored, it goes straight to the main menu.
 * Otherwise it plays a chained intro animation and offers email/password sign-in, Twitter sign-in,
 * a sign-up dialog and a password-recovery dialog. Each server request is an AsyncOperation tagged
 * with an OP_ constant. Its result returns through CallHandler, is posted to handlerOp so it runs
 * on the main thread, and is routed by that constant to OnAsyncOperationSuccess or
 * OnAsyncOperationError. Boolean flags block a repeat request of the same kind until its reply
 * clears them, and the static CURRENT_STATE records which dialog is open so that back presses and
 * repeat taps are ignored.
 */
package br.com.jalmevex.SportsMatch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import data.CitizenshipData;

import informations.CitizenshipInformation;
import informations.UserInformation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.DialogDisplayer;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomBtnView;
import views.CustomTextView;
import views.RoundImageView;
import views.TopBarStyle2;

/**
 * Implements IAsyncOpCallback so every AsyncOperation created here reports back through
 * CallHandler. The result handlers switch on the OP_ id that was passed to the operation's
 * constructor.
 */
public class LoginActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback{

    // async operations
    public static final int OP_LOGIN = 0;
    /**
     * The ids only need to be distinct. They route replies, so a new operation needs a new id and
     * a case in both result handlers.
     */
    public static final int OP_SIGN_UP = 1;
    public static final int OP_GET_CITIZENSHIP = 2;
    public static final int OP_PASSWORD_FORGOTTEN = 3;
    /**
     * Sent without params each time the register or forgot-password button opens its dialog.
     * Neither result handler has a case for this id, so its reply produces no UI change.
     */
    public static final int OP_SAVE_TRACKING = 4;
    public static final int OP_LOGIN_TWITTER = 5;
    public static final int OP_LOGIN_DIGITS = 6;
    /**
     * Each guard flag is set just before its request starts and cleared in both the success and
     * the error branch for that op. A reply is therefore needed before the same request can be
     * sent again. OP_LOGIN, OP_LOGIN_TWITTER and OP_LOGIN_DIGITS all share isLoggingIn.
     */
    private boolean isLoggingIn = false;
    private boolean isSigninUp = false;
    private boolean isRequestingNewPassword = false;


    /**
     * Static, so the value outlives this instance, which is why onCreate resets it. The STATE_
     * constants count up from 0: LOGIN 0, SIGN_IN 1, SIGN_UP 2, RECOVER_PASSWORD 3.
     */
    static public int CURRENT_STATE = 0;
    public static final int STATE_LOGIN = 0;
    public static final int STATE_SIGN_IN = STATE_LOGIN + 1;
    public static final int STATE_SIGN_UP = STATE_SIGN_IN + 1;
    public static final int STATE_RECOVER_PASSWORD = STATE_SIGN_UP + 1;


    /**
     * Built by the Anim* methods in onCreate and run as a chain: slogan fade-in, then slogan flip,
     * then logo slide, then button fade-in.
     */
    ObjectAnimator rotateAnimation;
    ObjectAnimator alphaAnimation;
    ObjectAnimator alphaSloganAnimation;


    /**
     * layoutLoginBtns is set to GONE in onCreate and becomes visible only when the final fade-in
     * starts.
     */
    LinearLayout logoFrame;
    LinearLayout layoutLoginBtns;
    FrameLayout frameSlogan;

    /**
     * ibtnSignInTwitter is the Twitter Kit button that runs the sign-in flow and hands the session
     * to its callback. ibtnSignInTwitter2 reuses an active session or forwards its click to that
     * button.
     */
    TwitterLoginButton ibtnSignInTwitter;
    RoundImageView ibtnSignInTwitter2;

    EditText inputSignInEmail;
    EditText inputSignInPassword;

    FrameLayout btnSignIn;
    CustomBtnView btnRegister;
    CustomBtnView btnForgotPassword;


    TranslateAnimation translateAnimation;

    /**
     * Each dialog has its own displayer so it can be shown, hidden and dismissed independently.
     * onDestroy dismisses the first three if they exist.
     */
    final DialogDisplayer signInDialogDisplayer = new DialogDisplayer();
    final DialogDisplayer signUpDialogDisplayer = new DialogDisplayer();
    final DialogDisplayer recoverPasswordDialogDisplayer = new DialogDisplayer();
    final DialogDisplayer tokenErrorDialogDisplayer = new DialogDisplayer();


    /**
     * Guards GetCitizenship against a second download while one is pending. It is cleared in both
     * result branches.
     */
    private boolean isRequestingCitizenship = false;

    /**
     * Intent extra key. When it holds true, onCreate clears the stored user data and shows a
     * warning asking the user to sign in again.
     */
    static public String BUNDLE_KEY_TOKEN_MESSAGE="displayTokenMessage";
    /**
     * Set when the register button needs nationalities, so that a successful OP_GET_CITIZENSHIP
     * calls CallRegister again. It is never reset, so any later successful download also opens
     * sign-up.
     */
    private boolean isRegisterButtonTriggered = false;


    /**
     * CallHandler posts every operation result here. The Handler is created with the activity, on
     * its main thread, so the result callbacks can safely touch views.
     */
    private Handler handlerOp = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {

            int opId;
            JSONObject response;
            boolean success;

            try {
                opId = msg.getData().getInt("opId");
                // The response travels as a string and is parsed again here. If parsing fails, the
                // result is logged and dropped: neither callback runs, and the guard flag for that
                // op stays set.
                response = new JSONObject( msg.getData().getString( "response" ) );
                success = msg.getData().getBoolean( "success" );
            } catch (JSONException e) {
                UTILS.DebugLog( TAG, "Error getting handlers params." );
                return false;
            }

            if( success )
                OnAsyncOperationSuccess( opId, response );
            else
                OnAsyncOperationError( opId, response );

            // Returning false also passes the message to the Handler's own handleMessage, which
            // does nothing for a plain Handler.
            return false;

        }
    });

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_login );

        // Reset because the static value may still hold a dialog state from an earlier instance.
        CURRENT_STATE = STATE_LOGIN;

        // Fetches the nationality list in the background when none is registered yet. This shows a
        // non-cancelable loading dialog until the reply arrives.
        if(!CitizenshipInformation.hasCitizenshipRegistered())
            GetCitizenship();

        Bundle b = getIntent().getExtras();

        // A missing key and a false value both skip the warning.
        if(b != null && b.containsKey(BUNDLE_KEY_TOKEN_MESSAGE) && b.getBoolean(BUNDLE_KEY_TOKEN_MESSAGE) ) {

            // Drops the stored user before the warning is shown, so the user has to sign in again.
            UserInformation.ClearUserData( this );

            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put( "fullscreen", true );
            params.put( "backgroundColor", R.color.colorFullTransparent );
            // Unlike the recovery dialog, this warning can be dismissed with back as well as with
            // its button.
            params.put("cancelable", true);

            tokenErrorDialogDisplayer.ShowDialog( this, R.layout.dialog_warning, params );
            // Views are looked up only after ShowDialog, because the dialog and its layout must
            // exist first.
            CustomTextView txtWarning = (CustomTextView) tokenErrorDialogDisplayer.getDialog().findViewById( R.id.txtWarning );
            CustomBtnView btnGotIt = (CustomBtnView) tokenErrorDialogDisplayer.getDialog().findViewById( R.id.btnGotIt );

            txtWarning.setText( getString( R.string.error_login_again ) );
            btnGotIt.getTxtBtnText().setText( getString( R.string.ok ) );
            btnGotIt.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ){
                    tokenErrorDialogDisplayer.DismissDialog();
                }
            } );
        }

        // Autologin uses the JSON saved after the last successful login or sign-up. If it
        // validates and parses into the current user, the screen skips building its views and
        // opens the main menu. On a parse or validation failure the normal screen is shown, and
        // the stored data is left in place.
        if( prefs.containsKey( "autologin_data" ) ) {

            boolean success = false;

            try {

                JSONObject json = new JSONObject( prefs.getString( "autologin_data", "" ) );

                if( UTILS.isValidAutologinJSON( json ) ) {
                    if( PARSER.parseCurrentUser( json ) )
                        success = true;
                }

            } catch( JSONException e ){
                UTILS.DebugLog( TAG, e );
            }

            if( success ) {
                // Marked as logged in before leaving, the same as after an interactive login.
                UTILS.setUserLoggedIn( true );
                CallMainMenu();
                // Returning here skips all view setup, because CallMainMenu has already finished
                // this activity.
                return;
            }
        }


        logoFrame = (LinearLayout) findViewById( R.id.logoFrame );
        layoutLoginBtns = (LinearLayout) findViewById( R.id.layoutLoginBtns );
        frameSlogan = (FrameLayout) findViewById( R.id.frameSlogan );

        ibtnSignInTwitter = (TwitterLoginButton) findViewById( R.id.ibtnSignInTwitter );
        ibtnSignInTwitter2 = (RoundImageView) findViewById( R.id.ibtnSignInTwitter2 );

        ibtnSignInTwitter2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                // Reuses an existing Twitter session instead of starting the sign-in flow again.
                // Otherwise it clicks the Twitter Kit button, whose callback then passes the new
                // session to SignInWithTwitter.
                if( Twitter.getSessionManager() != null && Twitter.getSessionManager().getActiveSession() != null )
                    SignInWithTwitter( Twitter.getSessionManager().getActiveSession( ) );
                else
                    ibtnSignInTwitter.callOnClick();
            }
        } );


        // Hidden until the last step of the animation chain fades it in.
        layoutLoginBtns.setVisibility( View.GONE );

        logoFrame.clearAnimation();
        layoutLoginBtns.clearAnimation();


        inputSignInEmail = (EditText) findViewById( R.id.inputSignInEmail );
        inputSignInPassword = (EditText) findViewById( R.id.inputSignInPassword );

        btnSignIn = (FrameLayout) findViewById( R.id.btnSignIn );
        btnRegister = (CustomBtnView) findViewById( R.id.btnRegister );
        btnForgotPassword = (CustomBtnView) findViewById( R.id.btnForgotPassword );


        // Rejects any insertion that contains a space character. Returning an empty replacement
        // drops the whole inserted text, not just the spaces, and null keeps the insertion
        // unchanged. Pasting "a b" therefore inserts nothing.
        InputFilter filter = new InputFilter(){
            public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ){
                for( int i = start; i < end; i++ ){
                    if( Character.isSpaceChar( source.charAt( i ) ) ){
                        return "";
                    }
                }
                return null;
            }
        };

        inputSignInEmail.setFilters( new InputFilter[]{ filter } );
        inputSignInPassword.setFilters( new InputFilter[]{ filter } );

        // Prefills the email saved after the last successful login or sign-up. When there is one,
        // focus moves straight to the password.
        inputSignInEmail.setText( prefs.getString( "previous_email", "" ) );
        if(inputSignInEmail.getText().length() > 0)
            inputSignInPassword.requestFocus();



        ibtnSignInTwitter.setCallback( new Callback<TwitterSession>() {
            @Override
            public void success( Result<TwitterSession> result ) {
                // The session from a completed Twitter sign-in follows the same path as the reuse
                // branch above.
                SignInWithTwitter( result.data );
            }

            @Override
            public void failure( TwitterException exception ) {
                // A failed or aborted Twitter flow only shows a toast. No guard flag was set, so
                // the user can retry at once.
                Toast.makeText( getApplicationContext(), getString( R.string.error_an_error_has_occurred ), Toast.LENGTH_SHORT ).show();
            }
        } );

        btnSignIn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ){
                CallSignInWithEmail();
            }
        } );

        btnRegister.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ){

               CallRegister();
            }
        } );

        btnForgotPassword.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ){

                // Ignored while the recovery dialog is open. That dialog is non-cancelable, so
                // only btnClose or a valid recover tap returns CURRENT_STATE to STATE_LOGIN.
                if( CURRENT_STATE != STATE_RECOVER_PASSWORD ) {

                    AsyncOperation task = new AsyncOperation( LoginActivity.this, 40, OP_SAVE_TRACKING, LoginActivity.this );
                    task.execute();

                    CURRENT_STATE = STATE_RECOVER_PASSWORD;

                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put( "fullscreen", true );
                    params.put( "backgroundColor", R.color.colorFullTransparent );
                    params.put( "cancelable", false );

                    recoverPasswordDialogDisplayer.ShowDialog( LoginActivity.this, R.layout.dialog_forgot_password, params );
                    FrameLayout btnClose = (FrameLayout) recoverPasswordDialogDisplayer.getDialog().findViewById( R.id.btnClose );
                    CustomBtnView btnRecover = (CustomBtnView) recoverPasswordDialogDisplayer.getDialog().findViewById( R.id.btnRecover );
                    final EditText inputRecoverEmail = (EditText) recoverPasswordDialogDisplayer.getDialog().findViewById( R.id.inputRecoverEmail );

                    btnClose.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ){
                            recoverPasswordDialogDisplayer.DismissDialog();
                            CURRENT_STATE = STATE_LOGIN;
                        }
                    } );

                    btnRecover.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ){

                            // An invalid email leaves the dialog open so the user can correct it.
                            if( !UTILS.isValidEmail( inputRecoverEmail.getText() ) )
                                Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_email ), Toast.LENGTH_SHORT ).show();
                            else{
                                // The dialog closes immediately. The reply only shows a toast and
                                // does not reopen it.
                                CallForgotPassword( inputRecoverEmail.getText().toString() );
                                recoverPasswordDialogDisplayer.DismissDialog();
                                CURRENT_STATE = STATE_LOGIN;
                            }
                        }
                    } );

                }
            }
        } );

        // All four animators must exist before StartAnimations runs, because each listener starts
        // the next one through its field. The creation order among them does not matter, since
        // those fields are read only when a step ends.
        AnimRotateSlogan();
        AnimAlphaSlogan();
        AnimTranslateLogo();
        AnimFadeInButtons();

        StartAnimations();

    }


    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        super.onActivityResult( requestCode, resultCode, data );
        // Forwards the activity result so the Twitter login button can finish its flow and call
        // its callback.
        ibtnSignInTwitter.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Checks the trimmed email first and then the password, showing one toast for the first
     * failure. Only when both pass, and no login is pending, does it send OP_LOGIN. The password
     * is sent untrimmed.
     */
    void CallSignInWithEmail(){
        final String email = inputSignInEmail.getText().toString().trim();

        if( email.length() > 0 && UTILS.isValidEmail( email ) ){

            if( !(inputSignInPassword.getText().length() > 0 && UTILS.isValidPasswordCriteria( inputSignInPassword.getText() )) ) {
                Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_password ), Toast.LENGTH_SHORT ).show();
            }
            else{

                if( !isLoggingIn ){

                    isLoggingIn = true;

                    final AsyncOperation task = new AsyncOperation( this, 1, OP_LOGIN, this );
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put( "email", email );
                    params.put( "password", inputSignInPassword.getText().toString() );

                    // The token stored under gcm_token takes priority; the user data's value is
                    // used only when that key is absent. It is sent as apns only when non-empty.
                    String gcmToken = prefs.getString( "gcm_token", UserInformation.getUserData().getGcm() );
                    if( gcmToken.length() > 0 )
                        params.put( "apns", gcmToken );

                    task.execute( params );
                    ShowLoadingDialog();

                    // If the loading dialog is cancelled, the pending request is aborted before
                    // the sign-in dialog is shown again.
                    if( loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null ) {
                        loadingDialogDisplayer.getDialog().setOnCancelListener( new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel( DialogInterface dialog ){

                                if( task != null )
                                    task.cancelRequest();

                                signInDialogDisplayer.getDialog().show();
                            }
                        } );
                    }

                }
            }
        }
        else
            Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_email ), Toast.LENGTH_SHORT ).show();
    }


    /**
     * A null session only shows an error. Otherwise it sends the Twitter user id, name, token and
     * secret as OP_LOGIN_TWITTER. This shares isLoggingIn and the login result handling with email
     * sign-in.
     */
    void SignInWithTwitter( final TwitterSession session ) {

        if( session == null ){
            Toast.makeText( getApplicationContext(), getString( R.string.error_an_error_has_occurred ), Toast.LENGTH_SHORT ).show();
            return;
        }

        if( !isLoggingIn ) {

            isLoggingIn = true;

            // Unlike the other operations, this one also receives a tracking button id.
            final AsyncOperation task = new AsyncOperation( this, 44, OP_LOGIN_TWITTER, this, TRACKING.BTN_ID_ENTRAR_COM_TWITTER );
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put( "TWuserID", session.getUserId() );
            params.put( "TWuserName", session.getUserName() );
            params.put( "TWauthToken", session.getAuthToken().token );
            params.put( "TWauthTokenSecret", session.getAuthToken().secret );

            String gcmToken = prefs.getString( "gcm_token", UserInformation.getUserData().getGcm() );
            if( gcmToken.length() > 0 )
                params.put( "apns", gcmToken );

            task.execute( params );
            ShowLoadingDialog();

            if( loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null ) {
                loadingDialogDisplayer.getDialog().setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ){

                        if( task != null )
                            task.cancelRequest();
                    }
                } );
            }
        }

    }


    /**
     * No loading dialog is shown for this request. The flag is cleared in both reply branches.
     */
    void CallForgotPassword(final String _email){

        if( !isRequestingNewPassword ){

            isRequestingNewPassword = true;

            Hashtable<String, Object> params = new Hashtable<String, Object>();
            params.put( "email", _email );

            AsyncOperation task = new AsyncOperation( LoginActivity.this, 39, OP_PASSWORD_FORGOTTEN, LoginActivity.this );
            task.execute( params );
        }
    }



    /**
     * When no nationalities are cached, the first tap only downloads them. The success handler
     * then calls this method again because isRegisterButtonTriggered is set, and that second call
     * builds the sign-up dialog. The tracking op is sent on every call made outside STATE_SIGN_UP,
     * so this path sends it twice.
     */
    void CallRegister(){

        if( CURRENT_STATE != STATE_SIGN_UP ) {

            AsyncOperation task = new AsyncOperation( LoginActivity.this, 40, OP_SAVE_TRACKING, LoginActivity.this );
            task.execute();

            isRegisterButtonTriggered = true;

            if( !CitizenshipInformation.hasCitizenshipRegistered() ) {
                GetCitizenship();
            }
            else {

                CURRENT_STATE = STATE_SIGN_UP;

                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put( "fullscreen", true );
                params.put( "backgroundColor", R.color.colorFullTransparent );
                params.put( "cancelable", true );

                signUpDialogDisplayer.ShowDialog( this, R.layout.dialog_sign_up, params );
                // Cancelling with back returns to the login state, the same as the top bar's left
                // button.
                signUpDialogDisplayer.getDialog().setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ){
                        CURRENT_STATE = STATE_LOGIN;
                    }
                } );

                final EditText inputSignUpName = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpName );
                final EditText inputSignUpEmail = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpEmail );
                final EditText inputSignUpConfirmEmail = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpConfirmEmail );
                final Spinner spinnerGenre = (Spinner) signUpDialogDisplayer.getDialog().findViewById( R.id.spinnerGenre );
                final EditText inputSignUpBirthDate = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpBirthDate );
                final Spinner spinnerNacionality = (Spinner) signUpDialogDisplayer.getDialog().findViewById( R.id.spinnerNacionality );
                final EditText inputSignUpPassword = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpPassword );
                final EditText inputSignUpConfirmPassword = (EditText) signUpDialogDisplayer.getDialog().findViewById( R.id.inputSignUpConfirmPassword );
                final SwitchCompat switchNews = (SwitchCompat) signUpDialogDisplayer.getDialog().findViewById( R.id.switchNews );

                final CustomBtnView btnSignUp = (CustomBtnView) signUpDialogDisplayer.getDialog().findViewById( R.id.btnSignUp );
                TopBarStyle2 topBar = (TopBarStyle2) signUpDialogDisplayer.getDialog().findViewById( R.id.topBar );

                // configure birth date mask
                UTILS.ConfigureBirthDataInput( inputSignUpBirthDate );

                // creating gender data
                List<String> genderList = new ArrayList<String>();

                // The submit check treats gender position 0 as "no selection" and sends position 2
                // as F. Any other position is sent as M.
                String[] genderArray = getResources().getStringArray( R.array.gender_array );
                for( String title : genderArray )
                    genderList.add( title );

                ArrayAdapter<String> genderDataAdapter = new ArrayAdapter<String>( this, R.layout.spinner_item_custom, R.id.txt, genderList );
                spinnerGenre.setPopupBackgroundResource( android.R.drawable.alert_dark_frame );
                spinnerGenre.setAdapter( genderDataAdapter );

                // Touching a spinner hides the keyboard and clears focus from every text field.
                // Returning false lets the spinner still handle the touch and open.
                spinnerGenre.setOnTouchListener( new View.OnTouchListener() {
                    public boolean onTouch( View v, MotionEvent event ){
                        InputMethodManager inputManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                        inputManager.hideSoftInputFromWindow( signUpDialogDisplayer.getDialog().getWindow().getDecorView().getWindowToken(), 0 );

                        inputSignUpName.clearFocus();
                        inputSignUpEmail.clearFocus();
                        inputSignUpConfirmEmail.clearFocus();
                        inputSignUpBirthDate.clearFocus();
                        inputSignUpPassword.clearFocus();
                        inputSignUpConfirmPassword.clearFocus();

                        spinnerGenre.requestFocus();
                        return false;
                    }
                } );

                // The same space-rejecting filter as on the login fields. It is applied to the
                // email and password fields but not to the name field.
                InputFilter filter = new InputFilter(){
                    public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ){
                        for( int i = start; i < end; i++ ){
                            if( Character.isSpaceChar( source.charAt( i ) ) ){
                                return "";
                            }
                        }
                        return null;
                    }
                };

                inputSignUpEmail.setFilters( new InputFilter[]{ filter } );
                inputSignUpConfirmEmail.setFilters( new InputFilter[]{ filter } );
                inputSignUpPassword.setFilters( new InputFilter[]{ filter } );
                inputSignUpConfirmPassword.setFilters( new InputFilter[]{ filter } );


                topBar.getLeftButton().setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ){
                        signUpDialogDisplayer.DismissDialog();
                        CURRENT_STATE = STATE_LOGIN;
                    }
                } );

                // creating nacionality data
                List<String> citizenshipList = new ArrayList<String>();
                // The prompt occupies position 0, so spinner position i maps to citizenship list
                // index i - 1. Submit rejects position 0 and finds the country again by its name.
                citizenshipList.add( getString( R.string.nacionality ) );

                int size = CitizenshipInformation.getCitizenshipDataList().size();
                for( int i = 0; i < size; i++ )
                    citizenshipList.add( CitizenshipInformation.getCitizenshipDataList().get( i ).getCountry() );

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( this, R.layout.spinner_item_custom, R.id.txt, citizenshipList );

                spinnerNacionality.setPopupBackgroundResource( android.R.drawable.alert_dark_frame );
                spinnerNacionality.setAdapter( dataAdapter );

                spinnerNacionality.setOnTouchListener( new View.OnTouchListener() {
                    public boolean onTouch( View v, MotionEvent event ){
                        InputMethodManager inputManager = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                        inputManager.hideSoftInputFromWindow( signUpDialogDisplayer.getDialog().getWindow().getDecorView().getWindowToken(), 0 );

                        inputSignUpName.clearFocus();
                        inputSignUpEmail.clearFocus();
                        inputSignUpConfirmEmail.clearFocus();
                        inputSignUpBirthDate.clearFocus();
                        inputSignUpPassword.clearFocus();
                        inputSignUpConfirmPassword.clearFocus();

                        spinnerNacionality.requestFocus();
                        return false;
                    }
                } );

                btnSignUp.findViewById( R.id.btnSignUp ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ){

                        // Removes plain spaces from both emails before they are validated and
                        // compared.
                        inputSignUpEmail.setText( inputSignUpEmail.getText().toString().replaceAll( " ", "" ) );
                        inputSignUpConfirmEmail.setText( inputSignUpConfirmEmail.getText().toString().replaceAll( " ", "" ) );

                        final String dn;
                        String nacionality = (String) spinnerNacionality.getItemAtPosition( spinnerNacionality.getSelectedItemPosition() );
                        // Looked up before validation runs. A null result is rejected further down
                        // with the same message as the prompt entry.
                        final CitizenshipData citizenship = CitizenshipInformation.getCitizenshipDataByName( nacionality );

                        // The checks run in field order and stop at the first failure, which shows
                        // one toast and leaves the dialog open.
                        if( !(inputSignUpName.getText().length() > 0 && UTILS.isValidNicknameCriteria( inputSignUpName.getText() )) )
                            Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_nickname ), Toast.LENGTH_SHORT ).show();

                        else if( !(inputSignUpEmail.length() > 0 && UTILS.isValidEmail( inputSignUpEmail.getText() )) )
                            Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_email ), Toast.LENGTH_SHORT ).show();

                        else if( !inputSignUpConfirmEmail.getText().toString().equals( inputSignUpEmail.getText().toString() ) )
                            Toast.makeText( getApplicationContext(), getString( R.string.error_email_doesnt_match ), Toast.LENGTH_SHORT ).show();

                        else if( spinnerGenre.getSelectedItemPosition() == 0 )
                            Toast.makeText( getApplicationContext(), getString( R.string.error_select_gender ), Toast.LENGTH_SHORT ).show();

                        else{
                            // Birth date is optional. An empty field, or text equal to the literal
                            // DD/MM/YYYY, sets dn to empty. Any other text must pass
                            // isValidBirthDate and format to a non-empty string, or submission
                            // stops.
                            if( inputSignUpBirthDate.getText().length() > 0 && !inputSignUpBirthDate.getText().toString().matches( "DD/MM/YYYY" ) ){

                                if( !UTILS.isValidBirthDate( inputSignUpBirthDate.getText() ) ){
                                    Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_birth_date ), Toast.LENGTH_SHORT ).show();
                                    return;
                                }

                                dn = UTILS.formatBirthDate( inputSignUpBirthDate.getText().toString() );
                                if( dn.length() <= 0 ){
                                    Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_birth_date_format ), Toast.LENGTH_SHORT ).show();
                                    return;
                                }
                            }
                            else{
                                dn = "";
                            }

                            if( spinnerNacionality.getSelectedItemPosition() == 0 ){
                                Toast.makeText( getApplicationContext(), getString( R.string.error_select_your_nacionality ), Toast.LENGTH_SHORT ).show();
                                return;
                            }

                            if( citizenship == null ){
                                Toast.makeText( getApplicationContext(), getString( R.string.error_select_your_nacionality ), Toast.LENGTH_SHORT ).show();
                                return;
                            }

                            if( !(inputSignUpPassword.getText().length() > 0 && UTILS.isValidPasswordCriteria( inputSignUpPassword.getText() )) ){
                                Toast.makeText( getApplicationContext(), getString( R.string.error_no_spacing_password ), Toast.LENGTH_SHORT ).show();
                                return;
                            }

                            if( !inputSignUpConfirmPassword.getText().toString().equals( inputSignUpPassword.getText().toString() ) ){
                                Toast.makeText( getApplicationContext(), getString( R.string.error_password_doesnt_match ), Toast.LENGTH_SHORT ).show();
                                return;
                            }

                            // Plain spaces are removed again here; the checks above ran on the
                            // unstripped text.
                            final String pass = inputSignUpPassword.getText().toString().replace( " ", "" );

                            // The dialog is hidden rather than dismissed, so the result handlers
                            // and the loading cancel listener can show it again with the entered
                            // values intact.
                            if( !isSigninUp ){
                                isSigninUp = true;

                                final AsyncOperation task = new AsyncOperation( LoginActivity.this, 2, OP_SIGN_UP, LoginActivity.this );
                                Hashtable<String, Object> params = new Hashtable<String, Object>();
                                params.put( "nome", inputSignUpName.getText().toString() );
                                params.put( "email", inputSignUpEmail.getText().toString() );
                                params.put( "dn", dn );
                                params.put( "idCitizenship", citizenship.getId() );
                                params.put( "senha", pass );
                                // The news switch is sent as 1 or 0.
                                params.put( "news", switchNews.isChecked() ? 1 : 0 );
                                // Unlike sign-in, apns here always comes from the user data and is
                                // sent even when empty.
                                params.put( "apns", UserInformation.getUserData().getGcm() );
                                params.put( "sexo", ( spinnerGenre.getSelectedItemPosition() == 2 ? "F" : "M" ) );
                                task.execute( params );

                                signUpDialogDisplayer.getDialog().hide();
                                ShowLoadingDialog();

                                if( loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null ){
                                    loadingDialogDisplayer.getDialog().setOnCancelListener( new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel( DialogInterface dialog ){

                                            if( task != null )
                                                task.cancelRequest();

                                            signUpDialogDisplayer.getDialog().show();
                                        }
                                    } );
                                }
                            }
                        }

                    }
                } );

            }
        }

    }

    /**
     * Shows the loading dialog and then makes it non-cancelable, so the user waits for the
     * nationality list. The guard stops a second download while one is pending.
     */
    void GetCitizenship(){

        if( !isRequestingCitizenship ){

            ShowLoadingDialog();
            isRequestingCitizenship = true;

            AsyncOperation task = new AsyncOperation( LoginActivity.this, 28, OP_GET_CITIZENSHIP, LoginActivity.this );
            task.execute();

            if( loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null )
                loadingDialogDisplayer.getDialog().setCancelable( false );
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs so they are not left attached to the destroyed activity's
        // window.
        DismissLoadingDialog();

        if( signInDialogDisplayer.getDialog() != null )
            signInDialogDisplayer.DismissDialog();

        if( signUpDialogDisplayer.getDialog() != null )
            signUpDialogDisplayer.DismissDialog();

        if( recoverPasswordDialogDisplayer.getDialog() != null )
            recoverPasswordDialogDisplayer.DismissDialog();
    }



    @Override
    public void onBackPressed() {

        // Back is handled only in STATE_LOGIN. While any dialog state is active, back presses here
        // do nothing.
        switch ( CURRENT_STATE )
        {
            case STATE_LOGIN:
                super.onBackPressed();
                break;
        }


    }

    void CallMainMenu()
    {
        Intent newIntent = new Intent( this, MainMenuActivity.class );
        startActivity( newIntent );
        // Finishing removes the login screen from the back stack, so back from the main menu does
        // not return here.
        finish();
    }


    void StartAnimations(){
        // Only the first animator is started here; each of the others is started by the previous
        // one's end listener.
        alphaSloganAnimation.start();
    }

    void AnimAlphaSlogan() {

            // Fades the slogan in over 1000 ms. It is made visible at the start, then the flip
            // begins when the fade ends.
            alphaSloganAnimation = ObjectAnimator.ofFloat( frameSlogan, "alpha",  0f, 1f );
            alphaSloganAnimation.setDuration( 1000 );
            alphaSloganAnimation.addListener( new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart( Animator animation ) {
                    frameSlogan.setVisibility( View.VISIBLE );
                }

                @Override
                public void onAnimationEnd( Animator animation ) {
                    rotateAnimation.start();
                }

                @Override
                public void onAnimationCancel( Animator animation ) {

                }

                @Override
                public void onAnimationRepeat( Animator animation ) {

                }
            } );

    }


    void AnimRotateSlogan() {

            // Flips the slogan once around its X axis over 500 ms, easing in and out. When it
            // ends, the logo slide begins.
            rotateAnimation = ObjectAnimator.ofFloat( frameSlogan, "rotationX", 0.0F, 360f );
            rotateAnimation.setDuration( 500 );
            rotateAnimation.setInterpolator( new AccelerateDecelerateInterpolator() );
            rotateAnimation.addListener( new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart( Animator animation ) {

                }

                @Override
                public void onAnimationEnd( Animator animation ) {
                    logoFrame.setAnimation( translateAnimation );
                    logoFrame.startAnimation( translateAnimation );
                }

                @Override
                public void onAnimationCancel( Animator animation ) {

                }

                @Override
                public void onAnimationRepeat( Animator animation ) {

                }
            } );

    }

    void AnimTranslateLogo()  {

            // Slides the logo up by 65% of its own height over 1000 ms, after a 1000 ms delay. The
            // anticipate interpolator first pulls it slightly the other way. Fill-after keeps it
            // drawn at the end position, though its layout bounds stay where they were.
            translateAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.65f );
            translateAnimation.setStartOffset( 1000 );
            translateAnimation.setDuration( 1000 );
            translateAnimation.setInterpolator( new AnticipateInterpolator() );
            translateAnimation.setFillEnabled( true );
            translateAnimation.setFillAfter( true );
            translateAnimation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {

                }

                @Override
                public void onAnimationEnd( Animation animation ) {
                    // The last link in the chain: the login buttons fade in once the logo has
                    // moved.
                    alphaAnimation.start();
                }

                @Override
                public void onAnimationRepeat( Animation animation ) {

                }
            } );
    }

    void AnimFadeInButtons()  {

            // Fades the login buttons in over 1000 ms, switching them from GONE to VISIBLE as it
            // starts.
            alphaAnimation = ObjectAnimator.ofFloat( layoutLoginBtns, "alpha", 0.0f, 1.0f );
            alphaAnimation.setDuration( 1000 );
            alphaAnimation.addListener( new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart( Animator animation ) {
                    layoutLoginBtns.setVisibility( View.VISIBLE );
                }

                @Override
                public void onAnimationEnd( Animator animation ) {

                }

                @Override
                public void onAnimationCancel( Animator animation ) {

                }

                @Override
                public void onAnimationRepeat( Animator animation ) {

                }
            } );

    }


    /**
     * _response must be non-null here, since toString is called on it before anything is posted.
     */
    @Override
    public void CallHandler( int _opId, JSONObject _response, boolean _success ) {

        // make the async operation call to the main thread (this)
        Message message = new Message();
        Bundle b = new Bundle();
        b.putInt( "opId", _opId );
        b.putString( "response", _response.toString() );
        b.putBoolean( "success", _success );
        message.setData( b );

        // trigger (call) the main thread handler (handlerOp), passing op params in the message "b"
        handlerOp.sendMessage( message );
    }


    /**
     * The success path means the request completed, but the body's Status still decides the
     * outcome. Each case starts as a failure with the server-busy message, and only a Status of
     * 200 with a parsable Object counts as success.
     */
    @Override
    public void OnAsyncOperationSuccess( int _opId, JSONObject _response ) {

        boolean success;
        String message;
        int statusCode;

        switch( _opId ){

            case OP_LOGIN_TWITTER:
            case OP_LOGIN_DIGITS:
            case OP_LOGIN:{

                isLoggingIn = false;
                success = false;
                message = getString( R.string.error_server_busy );

                try {
                    // For example, Status 404 shows invalid email or password. Status 500, or a
                    // missing Status key, falls through with the server-busy message.
                    statusCode = _response.getInt( "Status" );

                    if( statusCode == 200 ) {
                        if( _response.has( "Object" ) && _response.get( "Object" ) != JSONObject.NULL ) {
                            if( PARSER.parseCurrentUser( _response.getJSONObject( "Object" ) ) ) {

                                // Saving the user JSON here is what lets the next onCreate log in
                                // automatically.
                                prefs.put( "autologin_data", UserInformation.getUserData().toJSON().toString() );
                                success = true;
                            }
                        }
                    }
                    else if( statusCode == 404 ) {
                        message = getString( R.string.error_invalid_email_or_password );
                    }

                } catch( JSONException e ){
                    UTILS.DebugLog( TAG, e );
                }

                // The loading dialog is dismissed after CallMainMenu has already finished the
                // activity.
                if( success ){
                    prefs.put( "previous_email", UserInformation.getUserData().getEmail() );
                    CURRENT_STATE = STATE_LOGIN;
                    UTILS.setUserLoggedIn( true );
                    CallMainMenu();
                }
                else{
                    Toast.makeText( getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
                }

                DismissLoadingDialog();
            }break;

            case OP_SIGN_UP:{

                isSigninUp = false;
                success = false;
                message = getString( R.string.error_server_busy );

                try {
                    statusCode = _response.getInt( "Status" );

                    if( statusCode == 200 ) {
                        if( _response.has( "Object" ) && _response.get( "Object" ) != JSONObject.NULL ) {
                            if( PARSER.parseCurrentUser( _response.getJSONObject( "Object" ) ) ) {

                                // Replaces any earlier autologin data with the newly registered
                                // user.
                                prefs.removeValue( "autologin_data" );
                                prefs.put( "autologin_data", UserInformation.getUserData().toJSON().toString() );
                                success = true;
                            }
                        }
                    }
                    else if( statusCode == 404 || statusCode == 405 ) {
                        message = getString( R.string.error_invalid_email_or_password );
                    }

                } catch( JSONException e ){
                    UTILS.DebugLog( TAG, e );
                }

                if( success ){
                    prefs.removeValue( "previous_email" );
                    prefs.put( "previous_email", UserInformation.getUserData().getEmail() );
                    CURRENT_STATE = STATE_LOGIN;
                    UTILS.setUserLoggedIn( true );
                    CallMainMenu();
                }
                else{

                    // Brings back the hidden sign-up dialog with its entered values, so the user
                    // can fix them and submit again.
                    if( signUpDialogDisplayer.getDialog() != null )
                        signUpDialogDisplayer.getDialog().show();

                    Toast.makeText( getApplicationContext(), message, Toast.LENGTH_SHORT ).show();
                }

                DismissLoadingDialog();
            }break;

            case OP_GET_CITIZENSHIP:{
                isRequestingCitizenship = false;
                success = false;
                message = getString( R.string.error_nacionalities_not_found );

                try {
                    if( _response.has( "Object" ) && _response.get( "Object" ) != JSONObject.NULL ) {
                        if( PARSER.parseCitizenships( _response.getJSONArray( "Object" ) ) ) {
                            success = true;
                        }
                    }

                } catch( JSONException e ){
                    UTILS.DebugLog( TAG, e );
                }

                // Opens sign-up only after a register tap has requested this download. A download
                // started from onCreate just fills the cache.
                if( success ) {
                    if( isRegisterButtonTriggered )
                        CallRegister();
                }
                else
                    Toast.makeText( getApplicationContext(), message, Toast.LENGTH_SHORT ).show();

                DismissLoadingDialog();
            }break;

            case OP_PASSWORD_FORGOTTEN:{
                isRequestingNewPassword = false;
                // Shown for any completed reply, without checking Status.
                Toast.makeText( getApplicationContext(), getString( R.string.check_your_email ), Toast.LENGTH_SHORT ).show();
                DismissLoadingDialog();
            }break;
        }

    }

    /**
     * Runs when the operation reports failure. Status is read if present, and -1 means none was
     * found, which leads to the server-busy message. In this path login maps 404 and 405 to the
     * bad-credentials message, while sign-up maps only 404.
     */
    @Override
    public void OnAsyncOperationError( int _opId, JSONObject _response ) {

        int statusCode;

        switch (_opId){

            case OP_LOGIN_TWITTER:
            case OP_LOGIN_DIGITS:
            case OP_LOGIN:{

                isLoggingIn = false;
                statusCode = -1;

                try {
                    statusCode = _response.getInt( "Status" );
                } catch( JSONException e ){
                    UTILS.DebugLog( TAG, e );
                }

                if( statusCode == 404 || statusCode == 405 )
                    Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_email_or_password ), Toast.LENGTH_SHORT ).show();
                else
                    Toast.makeText( getApplicationContext(), getString( R.string.error_server_busy ), Toast.LENGTH_SHORT ).show();

                // Clearing isLoggingIn above lets the user retry straight away after this toast.
                DismissLoadingDialog();
            }break;

            case OP_SIGN_UP:{

                isSigninUp = false;
                statusCode = -1;

                try {
                    statusCode = _response.getInt( "Status" );
                } catch( JSONException e ){
                    UTILS.DebugLog( TAG, e );
                }

                if( statusCode == 404 )
                    Toast.makeText( getApplicationContext(), getString( R.string.error_invalid_email_or_password ), Toast.LENGTH_SHORT ).show();
                else
                    Toast.makeText( getApplicationContext(), getString( R.string.error_server_busy ), Toast.LENGTH_SHORT ).show();

                // As in the success path, a failed sign-up brings back the hidden dialog.
                if( signUpDialogDisplayer.getDialog() != null )
                    signUpDialogDisplayer.getDialog().show();

                DismissLoadingDialog();
            }break;

            case OP_GET_CITIZENSHIP:{
                isRequestingCitizenship = false;
                Toast.makeText( getApplicationContext(), getString( R.string.error_nacionalities_not_found ), Toast.LENGTH_SHORT ).show();
                DismissLoadingDialog();
            }break;

            case OP_PASSWORD_FORGOTTEN:{
                isRequestingNewPassword = false;
                Toast.makeText( getApplicationContext(), getString( R.string.error_server_busy ), Toast.LENGTH_SHORT ).show();
                DismissLoadingDialog();
            }break;
        }

    }


    /**
     * Dismisses any current loading dialog first, so at most one is on screen. Each call shows a
     * new non-cancelable loading dialog through the displayer inherited from the base activity.
     */
    @Override
    public void ShowLoadingDialog() {

        DismissLoadingDialog();

        Hashtable<String, Object> _params = new Hashtable<String, Object>();
        _params.put( "fullscreen", true );
        _params.put( "backgroundColor", R.color.colorFullTransparent );
        _params.put( "cancelable", false );

        loadingDialogDisplayer.ShowDialog( this, R.layout.dialog_loading, _params );
    }

    @Override
    public void DismissLoadingDialog() {
        // The dialog does not exist until the first ShowLoadingDialog, so callers may run this at
        // any time.
        if( loadingDialogDisplayer.getDialog() != null )
            loadingDialogDisplayer.getDialog().dismiss();
    }

}
