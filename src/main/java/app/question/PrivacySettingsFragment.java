/*
 * Privacy settings page that lists the account's login sessions and lets the user inspect them or
 * delete them. setupViews reads the current session id from stored cookies. When offline it draws
 * a placeholder row; otherwise it calls fetchSessionList, which shows a loading row and requests
 * the list. addSessionViews draws the JSON reply, with the current session first. Every row shares
 * sessionClickListener, which opens a detail dialog from the row's JSON tag; deleting another
 * session sends a request, and its DeleteSessionCallback fetches the list again.
 */
package app.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import app.attach.CompatUtils;
import app.attach.JsonResultTask;
import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.Downloader;
import app.core2.SystemUtils;
import app.http.FormatUtils;
import app.http.ProgressDialogBuilder;
import app.json.JsonUtils;
import app.net.ResponseCallback;
import app.profile.ProfileApi;
import app.profile.SessionsCallback;
import ir.apgol.teachmebank.R;

public class PrivacySettingsFragment
    extends BaseFragment
{
  /**
   * Both addSessionViews and fetchSessionList clear this container before adding rows.
   */
  public LinearLayout sessionsContainer;
  /**
   * Set in setupViews before any list is drawn, because addSessionViews and the click handler
   * compare against it; it stays null if no session cookie is stored.
   */
  public String currentSsid;
  public final View.OnClickListener sessionClickListener = new View.OnClickListener()
  {
      @Override
      public final void onClick(View view)
      {
          // A null tag marks the placeholder row drawn when the current session had no data, so
          // the click only asks the user to go online.
          Object session = view.getTag();
          if (session == null)
          {
              BaseApplication.toastRes(R.string.str_please_turn_on_internet_and_try_again);
          }
          else
          {
              JSONObject json = (JSONObject) session;
              // The session's category value acts as its id: it is compared with currentSsid and
              // used in the delete path.
              final String category = JsonUtils.getString("category", json);
              JSONObject sessionInfo = JsonUtils.getObject("Client", json);
              JSONObject agentNode = JsonUtils.getObject("Browser", sessionInfo);
              JSONObject deviceOsNode = JsonUtils.getObject("Os", sessionInfo);
              JSONObject deviceInfoNode = JsonUtils.getObject("Device", sessionInfo);
              AlertDialog.Builder sessionDetailDialog = new AlertDialog.Builder(getActivity());
              sessionDetailDialog.setIcon(R.drawable.icon_spaceshuttle);
              sessionDetailDialog.setTitle(R.string.str_session_intels);
              // The message shows the client IP, the device type, the OS and the browser as
              // name_vversion, and the last-visit time formatted from the session's edit value,
              // each on its own line.
              sessionDetailDialog.setMessage(CompatUtils.newStringBuilderWith(CompatUtils.newStringBuilderWith(CompatUtils.newStringBuilderWith(CompatUtils.newStringBuilderWith("\nIP : " + JsonUtils.getString("IP", sessionInfo) + "\n", "Device-Type : ").append(JsonUtils.getString("Type", deviceInfoNode)).append("\n").toString(), "Device-Os : ").append(JsonUtils.getString("name", deviceOsNode)).append("_v").append(JsonUtils.getString("version", deviceOsNode)).append("\n").toString(), "Agent : ").append(JsonUtils.getString("name", agentNode)).append("_v").append(JsonUtils.getString("version", agentNode)).append("\n").toString(), "Last Visit : ").append(FormatUtils.formatDate(JsonUtils.getLong("edit", json))).toString() + "\n");
              sessionDetailDialog.setPositiveButton(R.string.str_close, new SessionCloseListener());
              // the current session can not be deleted from here
              if (!category.equals(currentSsid))
              {
                  sessionDetailDialog.setNegativeButton(R.string.str_delete,
                          new DialogInterface.OnClickListener()
                          {
                              @Override
                              public final void onClick(DialogInterface dialog, int which)
                              {
                                  // Once the delete request answers, the callback fetches the list
                                  // again, so the deleted row disappears.
                                  DeleteSessionCallback callback = new DeleteSessionCallback(PrivacySettingsFragment.this, getActivity());
                                  String url = ProfileApi.sessionPath("delete/id:" + category);
                                  ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(BaseApplication.getAppContext());
                                  progressDialog.setMessage("Deleting Session");
                                  JsonResultTask request = Downloader.createTask(callback);
                                  // The progress dialog is handed to the task instead of being
                                  // shown here.
                                  request.progressDialog = progressDialog;
                                  request.execute(url);
                              }
                          });
              }
              sessionDetailDialog.create().show();
          }
      }

  };

  @Override
  public final int getLayoutResId()
  {
    return R.layout.fallon_fragment_settings_privacy;
  }
  
  @Override
  public final void setupViews()
  {
    sessionsContainer = (LinearLayout) findView(R.id.Lin_SessionsHolder);
    String[] keyValueArray;
    // The point file holds cookie entries separated by semicolons; a missing file leaves the id
    // null.
    String screenString = BaseApplication.fileStorage.readPointFile();
    keyValueArray = screenString == null ? null : screenString.split(";");
    String ssid = null;
    if (keyValueArray != null)
    {
      for (String cookieString : keyValueArray)
      {
        // The first entry that contains the cookie name wins, and its value is the text after the
        // first '=' up to any next one; for example, an entry name=abc yields abc.
        if (cookieString.indexOf("Fallon_Ssid") >= 0)
        {
          ssid = cookieString.split("=")[1];
          break;
        }
      }
    }
    currentSsid = ssid;

    // When offline, no request is made and a single placeholder row is drawn instead.
    if (!SystemUtils.isNetworkConnected())
    {
      BaseApplication.toastRes(R.string.str_please_turn_on_internet);
      addSessionViews(null);
      return;
    }

    fetchSessionList();
  }

  /**
   * Rebuilds the list from the server's JSON object, which is keyed by session id. The row for the
   * current session is added first, labelled as this Android device with its IP when known.
   */
  public final void addSessionViews(JSONObject sessions)
  {
      sessionsContainer.removeAllViews();
      View mySessionView = getInflater().inflate(R.layout.fallon_view_session, null);
      TextView TxtSessionIntel = (TextView) mySessionView.findViewById(R.id.TxtSessionIntel);

      JSONObject mySession = JsonUtils.getObject(currentSsid, sessions);
      mySessionView.setTag(mySession);

      // If the current session has no data, a null-tagged row is shown and the other sessions are
      // not listed.
      if (mySession == null)
      {
          TxtSessionIntel.setText("Dev:Android | ");
          mySessionView.setTag(null);
          mySessionView.setOnClickListener(sessionClickListener);
          sessionsContainer.addView(mySessionView);
          return;
      }
      else
      {
          String ipAddress = JsonUtils.getString("IP", JsonUtils.getObject("Client", mySession));
          TxtSessionIntel.setText(ipAddress != null ? "Dev:Android | " + ipAddress : "Dev:Android | ");
          mySessionView.setOnClickListener(sessionClickListener);
          sessionsContainer.addView(mySessionView);
      }

      // Removes the current session from the passed object so it is not drawn a second time; if it
      // was the only session, nothing more is drawn.
      sessions.remove(currentSsid);
      if (sessions.length() == 0)
      {
          return;
      }

      String[] sessionKeys = JsonUtils.getKeys(sessions);
      if (sessionKeys != null)
      {
          for (String sKey : sessionKeys)
          {
              JSONObject sessionNode = JsonUtils.getObject(sKey, sessions);
              View view = getInflater().inflate(R.layout.fallon_view_session, null);
              view.setTag(sessionNode);
              JSONObject browserNode = JsonUtils.getObject("Client", sessionNode);
              // Sessions without a Client object get no row at all.
              if (browserNode != null)
              {
                  TxtSessionIntel = (TextView) view.findViewById(R.id.TxtSessionIntel);
                  String ip = JsonUtils.getString("IP", browserNode);
                  JSONObject deviceOsNode = JsonUtils.getObject("Os", browserNode);
                  String deviceOsName = JsonUtils.getString("name", deviceOsNode);
                  // The label gains the OS part and the IP part only when each is present; a
                  // session with neither shows an empty label.
                  String device = "";
                  if (deviceOsName != null)
                  {
                      device = CompatUtils.concat3("Dev:", deviceOsName, " | ");
                  }
                  if (ip != null)
                  {
                      device = CompatUtils.concat(device, ip);
                  }

                  TxtSessionIntel.setText(device);
                  // Only the OS name Windows switches the icon to a laptop; other sessions keep
                  // the layout's default icon.
                  if ((deviceOsName != null) && (deviceOsName.equals("Windows")))
                  {
                      ((ImageView) view.findViewById(R.id.ImgDeviceImage)).setImageResource(R.drawable.icon_laptop);
                  }

                  ((ImageView) view.findViewById(R.id.ImgSessionCloser)).setImageResource(R.drawable.img_clipart_checkfailed);
                  view.setOnClickListener(sessionClickListener);
                  sessionsContainer.addView(view);
              }
          }
      }
  }

  /**
   * Shows a loading row and requests the session list. The loading row stays until the reply
   * reaches addSessionViews, whose removeAllViews clears it. Called from setupViews and again
   * after each delete.
   */
  public final void fetchSessionList()
  {
    sessionsContainer.removeAllViews();

      View loadingView = getInflater().inflate(R.layout.fallon_view_loading, null);
      sessionsContainer.addView(loadingView);

      // Only the JSON reply is used; text and byte replies are ignored.
      SessionListener callback = new SessionListener(getActivity())
      {
          @Override
          public final void onResult(String text)
          {
          }

          @Override
          public final void onJson(JSONObject json)
          {
              addSessionViews(json);
          }

          @Override
          public final void onBytes(byte[] bytes)
          {
          }
      };
      // The listener is wrapped in a SessionsCallback built with the application context, and the
      // download task reports to that wrapper.
      SessionsCallback task = new SessionsCallback(BaseApplication.getAppContext(), callback);

      String url = ProfileApi.sessionPath("list");
      Downloader.createTask(task).execute(url);
  }
}
