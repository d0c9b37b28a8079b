/*
 * Covers the entry path from finding a shop by its code to logging in, signing up and logging out.
 * findShop() searches code "1001" and starts the shop card from the intent that search produced;
 * openLogin() goes on from the card to ActivityLogin as manager or customer. After a login or
 * signup the stored Login in DBConfig shows whether it worked, and each screen's next intent shows
 * where it went.
 */
package ir.pelnolia.rokh2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import ir.pelnolia.activity.ActivityChoiceModirCustomer;
import ir.pelnolia.activity.ActivityCode;
import ir.pelnolia.activity.ActivityLogin;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.objects.Login;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6: find the shop, log in, sign up, stay logged in, log out. */
public class EntryTest extends AppTest {

    ActivityChoiceModirCustomer findShop() {
        ActivityCode code = start(ActivityCode.class, null);
        type(code.getWindow().getDecorView(), R.id.txtSearch, "1001");
        click(code.getWindow().getDecorView(), R.id.btnSearch);
        Intent[] card = new Intent[1];
        // The shop is found only after a server reply, so the loop waits until the code screen has
        // started an intent and keeps it in card[0].
        waitFor(() -> (card[0] = next(code)) != null);
        return start(ActivityChoiceModirCustomer.class, card[0]);
    }

    ActivityLogin openLogin(boolean modir) {
        ActivityChoiceModirCustomer card = findShop();
        click(card.getWindow().getDecorView(), modir ? R.id.btnChoiceModir : R.id.btnChoiceMoshtari);
        return start(ActivityLogin.class, next(card));
    }

    @Test
    public void findsTheShopByItsCodeAndShowsItsCard() {
        ActivityChoiceModirCustomer card = findShop();
        View v = card.getWindow().getDecorView();
        assertEquals("آرایشگاه رخ", text(v, R.id.txtName));
        assertEquals("مردانه", text(v, R.id.txtType));
        assertEquals("مدیر رخ", text(v, R.id.txtModir));
        assertEquals(MODIR_MOBILE, text(v, R.id.txtMobile));
        click(v, R.id.imgCall);
        assertEquals("tel:" + MODIR_MOBILE, next(card).getData().toString());
        click(v, R.id.imgMessage);
        assertEquals("smsto:" + MODIR_MOBILE, next(card).getData().toString());
    }

    @Test
    public void unknownCodeShowsTheServersWarning() {
        ActivityCode code = start(ActivityCode.class, null);
        type(code.getWindow().getDecorView(), R.id.txtSearch, "42");
        click(code.getWindow().getDecorView(), R.id.btnSearch);
        // An unknown code shows the server's warning as a toast and starts no activity.
        waitForToast("آرایشگاهی با این کد یافت نشد");
        assertNull(next(code));
    }

    @Test
    public void managerLogsInAndMainActivityOpens() {
        ActivityLogin login = openLogin(true);
        View v = login.getWindow().getDecorView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.rlLogin).getVisibility());
        type(v, R.id.txtMobile, MODIR_MOBILE);
        type(v, R.id.txtPass, "wrong");
        click(v, R.id.btnLogin);
        waitForToast("شماره موبایل یا رمز عبور اشتباه است");
        // A wrong password must leave no login stored; the correct one stores IsModir 1, the shop
        // id and name, and starts MainActivity.
        assertNull(new DBConfig(app()).getLogin());

        type(v, R.id.txtPass, MODIR_PASS);
        click(v, R.id.btnLogin);
        waitFor(login::isFinishing);
        Login stored = new DBConfig(app()).getLogin();
        assertEquals(1, stored.getIsModir());
        assertEquals(SHOP, stored.getHeaddressId());
        assertEquals("آرایشگاه رخ", stored.getHeaddressName());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void customerLogsIn() {
        ActivityLogin login = openLogin(false);
        View v = login.getWindow().getDecorView();
        // The customer login form is picked first, since the customer card offers both login and
        // signup.
        click(v, R.id.llMoshtariChoiceLogin);
        type(v, R.id.txtMobile, CUSTOMER_MOBILE);
        type(v, R.id.txtPass, CUSTOMER_PASS);
        click(v, R.id.btnLogin);
        waitFor(login::isFinishing);
        Login stored = new DBConfig(app()).getLogin();
        assertEquals(0, stored.getIsModir());
        assertEquals("مشتری نمونه", stored.getName());
    }

    @Test
    public void customerSignsUpAfterTheFormsChecks() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityLogin login = openLogin(false);
        View v = login.getWindow().getDecorView();
        click(v, R.id.llMoshtariChoiceSignup);
        type(v, R.id.txtSignupName, "نیما");
        // The form's checks run in order: a 10-digit mobile fails first, then an 11-digit mobile
        // with a 2-character password, then "123" against a repeat of "12".
        type(v, R.id.txtSignupMobile, "0912333444");
        type(v, R.id.txtSignupPass, "12");
        type(v, R.id.txtSignupPass2, "12");
        click(v, R.id.btnSignup);
        assertEquals(app().getString(R.string.warning_mobile), ShadowToast.getTextOfLatestToast());
        type(v, R.id.txtSignupMobile, "09123334444");
        click(v, R.id.btnSignup);
        assertEquals(app().getString(R.string.warning_length_pass), ShadowToast.getTextOfLatestToast());
        type(v, R.id.txtSignupPass, "123");
        click(v, R.id.btnSignup);
        assertEquals(app().getString(R.string.warning_repeat_pass), ShadowToast.getTextOfLatestToast());

        // A mobile that is already registered passes the form but is refused by the server; the
        // new mobile then signs up and is stored as a customer.
        type(v, R.id.txtSignupMobile, CUSTOMER_MOBILE);
        type(v, R.id.txtSignupPass2, "123");
        click(v, R.id.btnSignup);
        waitForToast("این شماره موبایل قبلا ثبت نام کرده است");

        type(v, R.id.txtSignupMobile, "09123334444");
        click(v, R.id.btnSignup);
        waitFor(login::isFinishing);
        Login stored = new DBConfig(app()).getLogin();
        assertEquals("09123334444", stored.getMobile());
        assertEquals(0, stored.getIsModir());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheCodeScreen() {
        loginModir();
        MainActivity main = start(MainActivity.class, null);
        View v = main.getWindow().getDecorView();
        click(v, R.id.rplLogout);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnYes).performClick();
        assertNull(new DBConfig(app()).getLogin());
        assertTrue(main.isFinishing());
        // Logging out clears the stored login, finishes MainActivity and returns to ActivityCode,
        // which then stays open because no login is stored.
        assertEquals(ActivityCode.class.getName(), next(main).getComponent().getClassName());
        ActivityCode again = start(ActivityCode.class, null);
        assertFalse(again.isFinishing());
    }
}
