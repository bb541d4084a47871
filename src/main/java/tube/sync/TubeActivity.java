/*
 * Base activity for the tube screens. onCreate sends the user to the Launcher when the application
 * is not initialised; otherwise it shows the subclass's home fragment. onResume registers four
 * broadcast receivers: synced, subjects update, channel update and fully loaded. onPause
 * unregisters them and clears their fields, so they are only active between those two calls. The
 * static pendingPayload and currentChannelId are shared by every instance, and two of the
 * receivers read currentChannelId. Message text is built by removing code and discussion prefixes,
 * taken from tube store records, from template strings.
 */
package tube.sync;

import raldalia.activities.Launcher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.core.BaseApplication;
import app.core.BaseFragment;
import app.core.BaseFragmentActivity;
import app.core.ExamExporter;
import app.core.ItemBase;

import farsatech.adk.jeremyfeinstein_slidingmenu.SlidingMenu;

import ir.apgol.teachmebank.R;

import org.json.JSONObject;

import app.json.JsonUtils;

@SuppressLint("InlinedApi")
public abstract class TubeActivity extends BaseFragmentActivity
{
    /**
     * Maps keys to conversation ids. removePayloadEntries drops the entries for one id, and
     * refreshCurrentFragment replaces the object with an empty one after a pop.
     */
    public static JSONObject pendingPayload = new JSONObject();

    /**
     * Holds the open channel id. While it is null, the channel update receiver ignores every
     * update and the fully loaded receiver passes null to openFragment.
     */
    public static String currentChannelId;

    /** The post a TubePostView tap opened last (set by TubePostView.onSingleTap). */
    public static String pendingPostCode;

    /**
     * While registered, turns each synced broadcast into a refresh_current_view broadcast.
     */
    public BroadcastReceiver syncReceiver5;

    public SubjectsUpdateReceiver subjectsUpdateReceiver;

    public BroadcastReceiver channelUpdateReceiver;

    public BroadcastReceiver fullyLoadedReceiver;


    /**
     * Called once per successful onCreate; the fragment it returns is the first one shown.
     */
    public abstract BaseFragment createHomeFragment();


    public abstract TubeRouter createRouter();


    @Override
    public final void onCreate( final Bundle savedInstanceState )
    {
        // Even on this early exit, super.onCreate must run before finish, because Android requires
        // every onCreate to call through to the superclass.
        if ( !BaseApplication.initialized )
        {
            final Intent launcher = new Intent( this, Launcher.class );

            launcher.putExtra( TubeActivity.class.toString(), true );

            super.onCreate( savedInstanceState );

            startActivity( launcher );

            finish();

            return;
        }

        super.onCreate( savedInstanceState );

        // Without a fragment container, only a toast is shown and no home fragment is created.
        if ( fragmentContainer == null )
        {
            BaseApplication.showToastMessage( BaseApplication.getResourceString( R.string.messenger_router_not_suitable ) );

            return;
        }

        final int[] backgrounds = {R.drawable.widget_button_square_border_white_background_10caff,
                                   R.drawable.widget_button_square_border_white_background_ffc000};

        final int randomIndex = ( int ) ( Math.random() * 2 );

        final int incomeBackground = backgrounds[randomIndex];

        final int currentIndex = ( randomIndex == 0 ) ? randomIndex + 1 : randomIndex - 1;

        final int captureBackground = backgrounds[currentIndex];

        final BaseFragment startFragment = createHomeFragment();

        showFragment( startFragment );
    }



    @Override
    public final void onBackPressed()
    {
        // Back first closes an open sliding menu; only when no menu is showing does it reach the
        // fragment logic.
        if ( slidingMenu != null && slidingMenu.isMenuShowing() )
        {
            slidingMenu.toggle();
        }
        else
        {
            final BaseFragment fragment = ( BaseFragment ) getSupportFragmentManager().findFragmentById( getContainerId() );

            // While a TubeRouter is on top, back is consumed with a toast, so subclasses have to
            // handle back themselves.
            if ( fragment instanceof TubeRouter )
            {
                BaseApplication.showToastMessage( "This is An Error : Handle It On Child TubeRouter" );

                return;
            }

            final BaseFragment topFragment = ( BaseFragment ) getSupportFragmentManager().findFragmentById( getContainerId() );

            // Back pops the stack unless the top fragment is an AppController that refuses with
            // canPopBack.
            if ( !( topFragment instanceof AppController ) || ( ( AppController ) currentFragment ).canPopBack() )
            {
                super.onBackPressed();
            }
        }
    }


    @Override
    public final void onResume()
    {
        // Each receiver is built only while its field is null. onPause nulls the fields, so every
        // resume registers new instances.
        if ( syncReceiver5 == null )
        {
            syncReceiver5 = new BroadcastReceiver()
            {
                @Override
                public final void onReceive( final Context context, final Intent intent )
                {
                    final Intent localIntent = new Intent( "ir.raldaLia.messengerFragment.refresh_current_view" );

                    sendBroadcast( localIntent );
                }
            };

            try
            {
                // A freshly built receiver was never registered, so unregisterReceiver throws
                // IllegalArgumentException here, and the empty catch swallows it.
                unregisterReceiver( syncReceiver5 );
            }
            catch (Exception e)
            {
            }

            registerReceiver( syncReceiver5, new IntentFilter( "ir.fallon.Tube.synced" ) );
        }

        if ( subjectsUpdateReceiver == null )
        {
            subjectsUpdateReceiver = new SubjectsUpdateReceiver();

            try
            {
                unregisterReceiver( subjectsUpdateReceiver );
            }
            catch (Exception e)
            {
            }

            registerReceiver( subjectsUpdateReceiver, new IntentFilter( "ir.fallon.Tube.subjectsupdate" ) );
        }

        // Without locally stored subjects, the activity sends the subjects update action itself.
        // sendBroadcast is not ordered, so SubjectsUpdateReceiver's abort does not apply to it.
        if ( BaseApplication.tubeStore.getLocalString( "channel_subjects" ) == null )
        {
            sendBroadcast( new Intent( "ir.fallon.Tube.subjectsupdate" ) );
        }

        if ( channelUpdateReceiver == null )
        {
            channelUpdateReceiver = new BroadcastReceiver()
            {
                @Override
                public final void onReceive( final Context context, final Intent intent )
                {
                    final String channelId = intent.getStringExtra( "CID_UPDATE" );

                    if ( currentChannelId == null )
                    {
                        return;
                    }

                    // A refresh is sent only for the open channel; for example, CID_UPDATE "7"
                    // with currentChannelId "7" refreshes, and "8" does not.
                    if ( channelId.equals( currentChannelId ) )
                    {
                        final Intent localIntent = new Intent( "ir.raldaLia.messengerFragment.refresh_current_view" );

                        sendBroadcast( localIntent );
                    }
                }
            };

            try
            {
                unregisterReceiver( channelUpdateReceiver );
            }
            catch (Exception e)
            {
            }

            registerReceiver( channelUpdateReceiver,
                              new IntentFilter( "ir.fallon.Tube.channelupdate" ) );
        }

        if ( fullyLoadedReceiver == null )
        {
            fullyLoadedReceiver = new BroadcastReceiver()
            {
                @Override
                public final void onReceive( final Context context, final Intent intent )
                {
                    // The static field is read when the broadcast arrives, so the fragment opened
                    // is the channel current at that moment.
                    final String channelId = currentChannelId;

                    openFragment( channelId );
                }
            };

            try
            {
                unregisterReceiver( fullyLoadedReceiver );
            }
            catch (Exception e)
            {
            }


            registerReceiver( fullyLoadedReceiver, new IntentFilter( "ir.fallon.Tube.fullyloaded" ) );
        }

        // The superclass resume runs after all receivers are registered.
        super.onResume();
    }


    @Override
    public final void onPause()
    {
        // Each receiver is unregistered and nulled, which undoes the matching registration in
        // onResume.
        if ( syncReceiver5 != null )
        {
            unregisterReceiver( syncReceiver5 );

            syncReceiver5 = null;
        }

        if ( channelUpdateReceiver != null )
        {
            unregisterReceiver( channelUpdateReceiver );

            channelUpdateReceiver = null;
        }

        if ( subjectsUpdateReceiver != null )
        {
            unregisterReceiver( subjectsUpdateReceiver );

            subjectsUpdateReceiver = null;
        }

        if ( fullyLoadedReceiver != null )
        {
            unregisterReceiver( fullyLoadedReceiver );

            fullyLoadedReceiver = null;
        }

        super.onPause();
    }



    /**
     * Removes every pendingPayload entry whose value equals the given id, so duplicates go too.
     * For example, {a:"c1", b:"c2", c:"c1"} with "c1" leaves {b:"c2"}.
     */
    public static void removePayloadEntries( final String mConversationId )
    {
        final String[] mKeys = JsonUtils.getKeys( pendingPayload );

        if ( mKeys == null )
        {
            return;
        }

        if ( mKeys.length == 0 )
        {
            return;
        }

        // The keys are an array taken beforehand, so removing entries from pendingPayload does not
        // disturb the loop.
        for (int index = mKeys.length - 1; index >= 0; index--) {
            final String value = JsonUtils.getString(mKeys[index], pendingPayload);

            if (value.equals(mConversationId)) {
                pendingPayload.remove(mKeys[index]);
            }
        }
    }


    @Override
    public final void refreshCurrentFragment()
    {
        // Lets an active AppController handle back first. The stack is popped and pendingPayload
        // cleared only when the controller then allows it.
        final BaseFragment fragment = getActiveFragment();

        if ( fragment instanceof AppController )
        {
            final AppController messengerFragment = ( AppController ) fragment;

            messengerFragment.handleBack();

            if ( ( ( AppController ) currentFragment ).canPopBack() )
            {
                super.onBackPressed();

                pendingPayload = new JSONObject();
            }
        }
    }


    @Override
    public final ItemBase getNavigationModel()
    {
        // Returns the shared tube store, the same object that formatText and buildMessage read
        // records from.
        return BaseApplication.tubeStore;
    }


    @Override
    public final ExamExporter getListAdapter()
    {
        return BaseApplication.jsonParser;
    }


    @Override
    public final String formatText( final String defaultText, final String textReplacement,
                                    final String code )
    {
        // Looks up the record by code, then leaves the text work to buildMessage.
        final JSONObject record = BaseApplication.tubeStore.readRecord( code );

        return buildMessage( defaultText, textReplacement, record );
    }


    @Override
    public final String buildMessage( final String defaultText, final String textReplacement,
                                      final JSONObject record )
    {
        // A non-null textReplacement wins over defaultText. For example, with code "c5" and
        // discussion "d2", "c5__Hello d2__there" becomes "Hello d2__there" and then "Hello there".
        String replacement = ( textReplacement != null ) ? textReplacement : defaultText;

        final String code = ItemBase.getCode( record );

        // Without a code the template comes back unchanged. Without a discussion, only the code
        // prefix is removed.
        if ( code == null )
        {
            return replacement;
        }

        final String branches = code + "__";

        replacement = replacement.replace( branches, "" );

        final String discussion = ItemBase.getDiscussion( record );

        if ( discussion == null )
        {
            return replacement;
        }

        replacement = replacement.replace( discussion + "__", "" );

        return replacement;
    }
}
