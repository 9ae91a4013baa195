/*
 * The slide-in menu inflates its layout and makes itself the click listener of every entry. On a
 * click it first checks for a connection, then maps the entry's id to an intent action, starts
 * that screen and finishes the host. View favourites leaves the host open. Exit sends the user to
 * the home screen and ends the process.
 */
package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

/**
 * The slide-in menu that every screen's action-bar icon toggles under the tag "MENU_FRAGMENT".
 * Each entry does what the older-device menu does for the same id.
 */
public class SFMuniTransitMenuFragmentActivity extends Fragment implements OnClickListener {
	/**
	 * Only the ids listed here get the listener. Each must exist in the layout, because the result
	 * of findViewById is used without a check.
	 */
	private static final int[] MenuEntries={R.id.rtarrivals,R.id.managefavorites,R.id.viewfavorites,R.id.setproximityalert,
		R.id.routeschedule,R.id.vehicletracking,R.id.tripplanner,R.id.places,R.id.exit};

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View menuview=inflater.inflate(R.layout.menufragment_layout,container,false);
		for(int id:MenuEntries)
		{
			menuview.findViewById(id).setOnClickListener(this);
		}
		return menuview;
	}

	@Override
	public void onClick(View v)
	{
		Activity host=getActivity();
		// Without a connection only the dialog appears: no screen starts and the host stays open.
		if(!SFMuniTransitFeedUtilities.isNetworkAvailable(host))
		{
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(host);
			alertDialog.setTitle("Connectivity");
			alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
			return;
		}
		String action;
		switch(v.getId())
		{
			case R.id.routeschedule:
				action="com.solsavel.SFMuniTransitRouteSelectionActivity";
				break;
			case R.id.vehicletracking:
				action="com.solsavel.SFMuniTransitVehicleTrackActivity";
				break;
			case R.id.rtarrivals:
				action="com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity";
				break;
			case R.id.managefavorites:
				action="com.solsavel.SFMuniTransitManageFavoriteLocationsActivity";
				break;
			case R.id.viewfavorites:
				// The host screen stays open under the favourites view.
				host.startActivity(new Intent("com.solsavel.SFMuniTransitDisplayMapActivity"));
				return;
			case R.id.setproximityalert:
				action="com.solsavel.SFMuniTransitSelectAlertLocationActivity";
				break;
			case R.id.tripplanner:
				action="com.solsavel.SFMuniTransitTripSourceActivity";
				break;
			case R.id.places:
				action="com.solsavel.SFMuniTransitSurfPlacesActivity";
				break;
			// R.id.exit is the only wired id without its own case, so it lands here.
			default:
				// Exit: home screen, finish, then end the whole process.
				Intent homeIntent=new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				host.startActivity(homeIntent);
				host.finish();
				System.exit(0);
				return;
		}
		// The action strings are implicit intents resolved through the manifest, which must
		// declare each one for startActivity to find a screen.
		host.startActivity(new Intent(action));
		host.finish();
	}
}
