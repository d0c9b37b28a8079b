/*
 * Builds the navigation drawer's content and wires it to the host activity's drawer and toolbar.
 * onCreateView inflates the menu and fills in the user's name. It then hooks each entry to open an
 * activity, a browser page, the update check or the logout dialog, and finally hides entries by
 * role: admins lose the deposit and about entries, and other users lose the customer, messaging,
 * report, gallery and Gharardad entries. setUp must run before any entry is tapped, because each
 * click handler closes the drawer through the DrawerLayout stored there, and the update result
 * goes back through the stored MainActivity.
 */
package ir.pelnolia.menu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ir.pelnolia.activity.ActivityAboutHeaddress;
import ir.pelnolia.activity.ActivityCode;
import ir.pelnolia.activity.ActivityGalleryFolders;
import ir.pelnolia.activity.ActivityMessages;
import ir.pelnolia.activity.ActivityMyReserves;
import ir.pelnolia.activity.ActivityOpinion;
import ir.pelnolia.activity.ActivityReport;
import ir.pelnolia.activity.ActivitySearchCustomer;
import ir.pelnolia.activity.ActivitySendMessage;
import ir.pelnolia.activity.ActivitySettings;
import ir.pelnolia.callbacks.ITaskDoneListener;
import ir.pelnolia.database.DBConfig;
import ir.pelnolia.database.DBGcmMessages;
import ir.pelnolia.database.DBSettings;
import ir.pelnolia.json.Parser;
import ir.pelnolia.json.Requestor;
import ir.pelnolia.json.Util;
import ir.pelnolia.logging.L;
import ir.pelnolia.objects.Settings;
import ir.pelnolia.objects.Update;
import ir.pelnolia.rokh2.MainActivity;
import ir.pelnolia.rokh2.MyApplication;
import ir.pelnolia.rokh2.R;
import ir.pelnolia.rokh2.ResponseIsWarningException;
import ir.pelnolia.task.TaskDone;
import ir.pelnolia.view.XTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment {

    /**
     * Both are assigned only in setUp and stay null until then.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MainActivity mainActivity;
    /**
     * Kept as a field because the drawer-open callback in setUp refreshes its text on every open.
     */
    private XTextView txtDeposit;

    public MenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.menu_drawer, container, false);

        final XTextView txtUsername = (XTextView) layout.findViewById(R.id.txtUsername);
        final View imgAccount = layout.findViewById(R.id.imgAccount);
        txtDeposit = (XTextView) layout.findViewById(R.id.txtDeposit);
        DBConfig dbConfig = new DBConfig(getContext());
        // Dereferences the stored login directly, so this view expects a login to exist. The value
        // 1 marks the admin role that drives every visibility choice below.
        boolean isModir = dbConfig.getLogin().getIsModir() == 1;
        if (isModir) {
            Settings settings = new DBSettings(getContext()).getContent();
            // For admins the header name comes from the cached settings. With no settings cached,
            // the name row and account icon are hidden rather than left blank.
            if (settings != null) {
                txtUsername.setVisibility(View.VISIBLE);
                imgAccount.setVisibility(View.VISIBLE);
                txtUsername.setText(settings.getName());
            } else {
                txtUsername.setVisibility(View.GONE);
                imgAccount.setVisibility(View.GONE);
                txtUsername.setText("");
            }
        } else {
            // Non-admins see the login's own name, and the header visibility stays as the layout
            // defines it.
            txtUsername.setText(dbConfig.getLogin().getName());
        }

        XTextView txtVersionApp = (XTextView) layout.findViewById(R.id.txtVersionApp);
        // The version shown is a fixed literal, separate from the VersionApp value the update
        // request sends.
        txtVersionApp.setText(getString(R.string.version_app, "2.1"));

        final View btnCustomer = layout.findViewById(R.id.rplCustomer);
        btnCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivitySearchCustomer.class));
                // Each navigation entry starts its activity and then closes the drawer. The close
                // uses mDrawerLayout, which setUp provides.
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        final View btnMyReserves = layout.findViewById(R.id.rplMyReserve);
        btnMyReserves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityMyReserves.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        final View btnSendMessage = layout.findViewById(R.id.rplSendMessages);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivitySendMessage.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        final View btnGetMessage = layout.findViewById(R.id.rplGetMessages);
        btnGetMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityMessages.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // Admins see the inbox entry only when getAll() returns non-null. For other users the
        // layout's visibility is kept.
        if (isModir) {
            DBGcmMessages dbGcmMessages = new DBGcmMessages(getContext());
            if (dbGcmMessages.getAll() == null)
                btnGetMessage.setVisibility(View.GONE);
            else
                btnGetMessage.setVisibility(View.VISIBLE);
        }

        final View btnConfig = layout.findViewById(R.id.rplConfig);
        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivitySettings.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        View btnGallery = layout.findViewById(R.id.rplGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityGalleryFolders.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        View btnUpdate = layout.findViewById(R.id.rplUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the form for the update check. The keys match Requestor's PARAM_ values
                // plus VersionApp, which is sent as a literal.
                final Map<String, String> postData = new HashMap<>();
                postData.put("HeaddressId", "" + Requestor.getHeaddressId());
                postData.put("Mobile", Requestor.getMobile());
                postData.put("Admin", "" + Requestor.getIsModir());
                postData.put("VersionApp", "1016");
                postData.put("Pass", Requestor.getPass());
                new TaskDone(getContext(), new ITaskDoneListener() {
                    @Override
                    public void onTaskDone(JSONObject response) {
                        Update update = null;
                        // A parse failure is swallowed and falls through as a null update, so a
                        // malformed reply shows the same no-update toast as an up-to-date app.
                        try {
                            update = Parser.parseForUpdate(response);
                        } catch (JSONException ignored) {
                        }
                        if (update == null)
                            L.t(getContext(), getString(R.string.dont_need_update));
                        else
                            mainActivity.update(update.getUrl());
                    }

                    @Override
                    public void onExeption(IOException ex) {
                        L.m("IOException");
                        L.t(getContext(), getString(R.string.error_connect_server));
                    }

                    @Override
                    public void onExeption(JSONException ex) {
                        L.m("JSONException");
                        L.t(getContext(), getString(R.string.error_json_exception));
                    }

                    @Override
                    public void onExeption(ResponseIsWarningException ex, JSONObject response) {
                        L.m("ResponseIsWarningException");
                        String text;
                        try {
                            // Shows the server's "Warning" text. If that key is missing, the
                            // generic JSON error message is shown instead.
                            text = response.getString("Warning");
                        } catch (JSONException ignored) {
                            text = getString(R.string.error_json_exception);
                        }
                        L.t(getContext(), text);
                    }
                }, Requestor.URL_UPDATE, postData, true);
                // This close runs right after the task is constructed, independent of which
                // listener callback fires.
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        View btnPoshtibani = layout.findViewById(R.id.rplPoshtibani);
        btnPoshtibani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityOpinion.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        View btnReport = layout.findViewById(R.id.rplReport);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityReport.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        View btnLogout = layout.findViewById(R.id.rplLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_logout);
                View btnYes = dialog.findViewById(R.id.btnYes);
                View btnNo = dialog.findViewById(R.id.btnNo);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters here: stored data is cleared first, then the code-entry
                        // activity is launched, and only then is the host activity finished, so
                        // back navigation does not return to this screen.
                        MyApplication.getInstance().clearApplicationData();
                        getContext().startActivity(new Intent(getContext(), ActivityCode.class));
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        getActivity().finish();
                        dialog.cancel();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

        final View btnGharardad = layout.findViewById(R.id.rplGharardad);
        btnGharardad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Tamdid page in a browser with the headdress id as its Id parameter;
                // for example, id 42 gives "...Tamdid.php?Id=42".
                Util.openUrl(getContext(), Requestor.URL_TAMDID + "?Id=" + Requestor.getHeaddressId());
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        final View btnAboutHeaddress = layout.findViewById(R.id.rplAboutHeaddress);
        btnAboutHeaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ActivityAboutHeaddress.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        final View btnDeposit = layout.findViewById(R.id.rplDeposit);
        btnDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is an int and needs no escaping, but the mobile and password go through
                // Uri.encode so characters such as "+" or spaces survive the query; for example,
                // "+98 912" becomes "%2B98%20912".
                Util.openUrl(getContext(), Requestor.URL_DEPOSIT + "?HeaddressId=" + Requestor.getHeaddressId() + "&Mobile=" + Uri.encode(Requestor.getMobile()) + "&Pass=" + Uri.encode(Requestor.getPass()));
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // Role-based hiding happens after every listener is attached, so hidden entries keep their
        // handlers but cannot be tapped.
        if (isModir) {
            layout.findViewById(R.id.llDeposit).setVisibility(View.GONE);
            btnAboutHeaddress.setVisibility(View.GONE);
        } else {
            btnCustomer.setVisibility(View.GONE);
            btnSendMessage.setVisibility(View.GONE);
            btnReport.setVisibility(View.GONE);
            btnGallery.setVisibility(View.GONE);
            btnGharardad.setVisibility(View.GONE);
        }

        return layout;
    }

    public void setUp(MainActivity mainActivity, int fragmentId
            , final DrawerLayout drawerLayout
            , final Toolbar toolbar
            , final View fabContainer) {
        // Stores the activity and drawer that the click handlers and the update callback use
        // later.
        this.mainActivity = mainActivity;
        mDrawerLayout = drawerLayout;

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.menu_open, R.string.menu_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
                // Reads the shared deposit on every open, so a value assigned while the drawer is
                // closed appears on the next open. "%,d" groups digits by the default locale; for
                // example, 1234567 shows as "1,234,567" in English.
                String strFormatDeposit = String.format("%,d", Requestor.CUSTOMER_DEPOSIT);
                txtDeposit.setText(getString(R.string.deposit, strFormatDeposit));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades only during the first 60% of the slide. For example, offset
                // 0.3 gives alpha 0.7, and past 0.6 the last value set stays, so alpha never
                // reaches 0.4 or lower.
                if (slideOffset < 0.6) {
                    toolbar.setAlpha(1 - slideOffset);
                }
                // Slides the floating button container sideways in step with the drawer; for
                // example, offset 0.5 on a 1080-pixel-wide layout shifts it 540 pixels.
                fabContainer.setTranslationX(slideOffset * mDrawerLayout.getWidth());
            }
        };

        // Registers the toggle so the open, close and slide overrides above receive drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // syncState is posted so it runs after the current layout pass, letting the toggle's
        // indicator match the drawer's restored open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
