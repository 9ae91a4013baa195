/*
 * Lists the user's saved favorite locations from the local database five rows at a time, lets the
 * user tick exactly one, and sends its name, coordinates and row id to the proximity-alert screen.
 * onCreate and the Load More button share the paging state: maxpid holds the id of the last row
 * read and is passed to the next query, and prevtagguiindex holds the table position where the
 * next row goes. Each row built by makeFavLocationRowGUI adds its checkbox, its hidden delete
 * button and a string array of its data to three lists in the same order, so one index links a
 * widget to its data. The search icon restarts the screen with the typed text as a name filter.
 * The options menu and back key move to other screens, or show a connectivity dialog when no
 * network was found at start.
 */
package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SFMuniTransitSelectAlertLocationActivity extends Activity {
	
	private Button LoadMorebt, nextSelBT;
	private TextView searchedittext, headertextview;
	private ImageView searchimageview;
	private TableLayout favtablelayout;
	private SFMuniTransitDbUtilities dbnew;
	private Cursor curfavloc;
	private ProgressDialog dialog;
	private String FavQuery;
	/**
	 * Delete buttons, one per displayed row, in the order the rows were added; an index here is
	 * the same row's index in allgetSelectcb and allstrings.
	 */
	private final ArrayList<Button> allgetDeleteButtons = new ArrayList<Button>();
	private final ArrayList<CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	private CheckBox cbselectall;
	/**
	 * Row data as strings in the order stop name, latitude, longitude, primary key, stop tag, stop
	 * id; read back by index and parsed when a row is chosen or deleted.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	private boolean data_connection_flag;
	/**
	 * maxpid is the column-0 id of the last row read and is passed to the next query. tagguiindex
	 * and prevtagguiindex are table positions for inserted rows. PrepareTaskData sets preptaskflag
	 * to 1 when it finishes. ActivityFlag picks the screen PrepareRouteData opens: 0 routes, 1
	 * vehicle tracking, 2 real-time arrivals.
	 */
	private int SelId, preptaskflag=0, maxpid = 0, tagguiindex=0, prevtagguiindex=0, tasktypeflag=1, ActivityFlag=0;    //(tasktypeflag==1 is Normal Loadmore, ==2 is Delete Favorite, ==3 is Delete all from ManageFavorites)
	private SFMuniTransitGlobalVariables gvref = new SFMuniTransitGlobalVariables();
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.managefavlocations_layout);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stays false if the database or feed helper constructor throws, so the search icon,
        // older-API menu and back key then show the connectivity dialog.
        data_connection_flag = false;
        try {
        	dbnew = new SFMuniTransitDbUtilities(this);
        	new SFMuniTransitFeedUtilities(dbnew, gvref);
	        //TO DETECT IF THE DATA CONNECTION IS ENABLED ON THE DEVICE        
	        if (!SFMuniTransitFeedUtilities.isNetworkAvailable(this)) {
	        	data_connection_flag = false;
	        } else {
	        	data_connection_flag = true;
	        }     
        } catch (Exception e) {
        	e.printStackTrace();
        }        
		// Null when the screen is opened without a search; a non-empty value comes from a search
		// restart and picks the name-filtered query below.
		FavQuery = getIntent().getStringExtra("BrowseFavQuery");
		allgetDeleteButtons.clear();
		allgetSelectcb.clear();
		findViewById(R.id.ChannelsDetLinLayoutmarginbar3).setVisibility(View.INVISIBLE);
		searchedittext = (TextView) findViewById(R.id.searchfavloceditText);
		searchedittext.setText(FavQuery);
		searchimageview = (ImageView) findViewById(R.id.searchimageView);
		cbselectall = (CheckBox) findViewById(R.id.favlocselectallcheckBox);
		cbselectall.setVisibility(View.INVISIBLE);
		TextView tvcbselectall = (TextView) findViewById(R.id.favlocationsselectalltextView);
		tvcbselectall.setVisibility(View.INVISIBLE);
		headertextview = (TextView) findViewById(R.id.favlocationstextView);
		headertextview.setText("Select a Favorite Location");
		favtablelayout = (TableLayout)findViewById(R.id.favlocdettablelayout);
		//Read all Favorite Locations from the DB and display stop names by getting those from the getFavoriteLocation utility
		int k = 0;
		try {
			dbnew = new SFMuniTransitDbUtilities(this);
			dbnew.open();
			if(FavQuery != null && !FavQuery.equalsIgnoreCase("")) {
				// maxpid is still 0 here, so this reads the first page.
				curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
			} else {
				curfavloc = dbnew.getFavoriteLocation(maxpid);
			}
			curfavloc.moveToFirst();
			// The loop does not check for the end of the cursor. With fewer than five rows, the
			// read after the last row throws, and the catch ends the page. With 3 rows, k = 0 to 2
			// build rows, the read at k = 3 throws, and no toast is shown because k is not 0.
			for(k=0;k<5;k++) {
				String vfavname = curfavloc.getString(1);
				float vlatitude = curfavloc.getFloat(2);
				float vlongitude = curfavloc.getFloat(3);
				maxpid = curfavloc.getInt(0);
				String vfavtag = curfavloc.getString(4);
				String vfavid = curfavloc.getString(5);
				// On the first page k runs 0 to 4, giving positions 0 to 4, then prevtagguiindex
				// becomes 5, so a full second page goes at 5 to 9.
				tagguiindex = prevtagguiindex + k;
				makeFavLocationRowGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);
				curfavloc.moveToNext();
			}
			prevtagguiindex = tagguiindex+1;
			curfavloc.close();
			dbnew.close();
		} catch (Exception e) {
			if(curfavloc != null)
				curfavloc.close();
			dbnew.close();
			if(k==0)
			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
		}
		
		searchimageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time, so edits made after the screen opened are used.
				FavQuery = searchedittext.getText().toString();
				// The screen is relaunched through its action string with the new query, and the
				// current copy is finished so only one instance stays on the back stack.
				if(data_connection_flag) {
		        	Intent i = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
		        	i.putExtra("BrowseFavQuery", FavQuery);
		        	startActivity(i);
		        	finish();	        	
				} else {
			    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							SFMuniTransitSelectAlertLocationActivity.this);
					// Setting Dialog Title
					alertDialog.setTitle("Connectivity");
					// Setting Dialog Message
					alertDialog
					.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					// Setting OK Button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Showing Alert Dialog
		            alertDialog.create().show();	        	
				}
				
			}
			
		});
		
		// Copies the select-all state to every row checkbox created so far. Rows loaded later by
		// Load More are not changed.
		cbselectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cbselectall.isChecked()) {
					for(CheckBox cb:allgetSelectcb) {
						cb.setChecked(true);
					}
				} else {
					for(CheckBox cb:allgetSelectcb) {
						cb.setChecked(false);
					}					
				}
			}
			
		});
		
		nextSelBT = (Button) findViewById(R.id.deleteselectbutton);
		// The layout's delete-selected button is relabeled here and used to confirm the chosen
		// location.
		nextSelBT.setText("Set Alert");
		nextSelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag records whether any box is checked and counter counts them: none shows a
				// prompt, two or more are rejected, exactly one continues.
				int flag=0, k=0, counter=0, lid=0;
				float llatitude=0, llongitude=0;
				String lstopname = null;
				// allgetSelectcb and allstrings are filled in the same order by
				// makeFavLocationRowGUI, so a checkbox's index is also the index of its row data.
				// If several boxes are checked, the values of the last one are kept, but the count
				// below rejects that case.
				for(CheckBox cb:allgetSelectcb) {
					if(cb.isChecked()) {
						flag = 1;
						counter = counter + 1;
						k = allgetSelectcb.indexOf(cb);
						String[] tmp = allstrings.get(k);
						lstopname = tmp[0];
						llatitude = Float.parseFloat(tmp[1]);
						llongitude = Float.parseFloat(tmp[2]);
						// tmp[3] is the row's primary key, stored as text by
						// makeFavLocationRowGUI.
						lid = Integer.parseInt(tmp[3]);
					}
				}	
				if(flag == 0) {
					Toast.makeText(getApplicationContext(), "Please select a favorite location to set proximity alert", Toast.LENGTH_SHORT).show();
				} else if(flag == 1 && counter > 1) {
					Toast.makeText(getApplicationContext(), "Please select one favorite location", Toast.LENGTH_SHORT).show();
				} else if(flag == 1 && counter == 1) {
					//SEND THE SELECTED STOP NAME, COORDINATES AND PK ID TO THE NEW ALERT ACTIVITY
		        	Intent i = new Intent("com.solsavel.SFMuniTransitProximityAlertActivity");
		        	i.putExtra("StopName", lstopname);
		        	i.putExtra("Latitude", llatitude);
		        	i.putExtra("Longitude", llongitude);
		        	i.putExtra("PKID", lid);
		        	i.putExtra("BrowseFavQuery", FavQuery);
		        	startActivity(i);
		        	finish();
				}
			}
			
		});
		
		LoadMorebt = (Button) findViewById(R.id.loadmorefavbutton);
		LoadMorebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m keeps the last k tried, so the toast appears only when the first read of this
				// page fails, meaning no rows remain after maxpid.
				int m = 0;
				try {
					// A new database helper is made and opened for each click and closed on both
					// the success and failure paths.
					dbnew = new SFMuniTransitDbUtilities(SFMuniTransitSelectAlertLocationActivity.this);
					dbnew.open();
					if(FavQuery != null && !FavQuery.equalsIgnoreCase("")) {
						// maxpid now holds the id of the last row shown, so the query continues
						// after it with the same filter used at creation.
						curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
					} else {
						curfavloc = dbnew.getFavoriteLocation(maxpid);
					}
					curfavloc.moveToFirst();
					for(int k=0;k<5;k++) {
						m = k;
						String vfavname = curfavloc.getString(1);
						float vlatitude = curfavloc.getFloat(2);
						float vlongitude = curfavloc.getFloat(3);
						maxpid = curfavloc.getInt(0);
						String vfavtag = curfavloc.getString(4);
						String vfavid = curfavloc.getString(5);
						tagguiindex = prevtagguiindex + k;
						makeFavLocationRowGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);
						curfavloc.moveToNext();
					}
					prevtagguiindex = tagguiindex+1;
					curfavloc.close();
					dbnew.close();
				} catch (Exception e) {
					if(curfavloc != null)
						curfavloc.close();
					dbnew.close();
					if(m==0)
					Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		
	}
	
	/**
	 * Inflates one favorite-location row, fills its texts, inserts it into the table at the given
	 * index, and records its delete button, checkbox and data strings at the same list index.
	 */
	private void makeFavLocationRowGUI(String stopname, float latitude, float longitude, 
			int pkid, int index, String stoptag, String stopid) {
		TextView favlocnametv;
		TextView favlocdesctv;
		String jlatitude = "Latitude : "+ Float.toString(latitude);
		String jlongitude = "Longitude : "+ Float.toString(longitude);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newFavLoclistView;
		// Names shorter than 100 characters are padded with trailing spaces to exactly 100; longer
		// names are left as they are. For example, "Market St" (9 characters) gets 91 spaces.
		int blen = 100;
		String paddedstopname = stopname;
		if(stopname.length() < blen) {
			StringUtils su = new StringUtils();
			paddedstopname = su.padRight(stopname, blen);
		}
		newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout, null);
		favlocnametv = (TextView)newFavLoclistView.findViewById(R.id.favlocnametextView);
		favlocnametv.setText(paddedstopname);
		favlocdesctv = (TextView)newFavLoclistView.findViewById(R.id.favlocdesctextView); 
		// A row with no stop tag is shown with its coordinates. A tagged row gets a fixed Muni
		// stop label instead.
		if(stoptag==null || stoptag.equalsIgnoreCase("")) {
		favlocdesctv.setText(jlatitude + "\n" + jlongitude);
		} else {
		favlocdesctv.setText("(SanFrancisco Muni Stop)");
		}
		Button getDeletebt = (Button)newFavLoclistView.findViewById(R.id.favlocdelete);
		// The delete button and arrivals icon are hidden on this screen, but the button is still
		// listed so its index matches the checkbox and data lists.
		getDeletebt.setVisibility(View.INVISIBLE);
		allgetDeleteButtons.add(getDeletebt);
		CheckBox getcbselect = (CheckBox)newFavLoclistView.findViewById(R.id.getfavloc);
		allgetSelectcb.add(getcbselect);
		ImageView imview = (ImageView)newFavLoclistView.findViewById(R.id.favstoparrivalsimageView);
		imview.setVisibility(View.INVISIBLE);
		// The index comes from prevtagguiindex + k, so each page is placed after the rows already
		// shown.
		favtablelayout.addView(newFavLoclistView, index);
		// Finds the row by the button's list index, stores its primary key in SelId, and runs
		// PrepareTaskData in delete mode. It loops until that task sets preptaskflag, then
		// restarts this screen with the same query so the list is reread.
		getDeletebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int m = 0;
				dialog = new ProgressDialog(SFMuniTransitSelectAlertLocationActivity.this);
				dialog.setMessage("Deleting Favorites..Please Wait");
				dialog.show();
				// v is the clicked button itself; findViewById on a view returns that view when
				// its own id matches.
				Button bt = (Button) v.findViewById(R.id.favlocdelete);
				int k = allgetDeleteButtons.indexOf(bt);
				String[] stemp = allstrings.get(k);
				SelId = Integer.parseInt(stemp[3]);
		    	tasktypeflag = 2;
		    	PrepareTaskData ptd = new PrepareTaskData(SFMuniTransitSelectAlertLocationActivity.this);
		    	ptd.execute();
				while(preptaskflag==0) {
					m++;
				}
	        	Intent i = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
	        	i.putExtra("BrowseFavQuery", FavQuery);
	        	startActivity(i);
	        	finish();
			}
			
		});
		// Added once per call, like the button and checkbox above, so all three lists keep the
		// same index for this row.
		String[] tmp = {stopname, Float.toString(latitude), Float.toString(longitude), Integer.toString(pkid), stoptag, stopid};
		allstrings.add(tmp);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The ad view is resumed and paused along with the activity.
		mAdView.resume();
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override 
	public void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}  
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// On API 11 and later, one icon action item is built in code. Older devices inflate the
		// XML menu whose item ids MenuChoice switches on.
		if (Build.VERSION.SDK_INT>10) {
			CreateMenu(menu);
		}
		else {
			MenuInflater mnuinflate = getMenuInflater();
			mnuinflate.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	
	private void CreateMenu(Menu menu)
	{   
		// Group, item id and order are all 0. The item is always shown as an icon in the action
		// bar.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return MenuChoice(item);
	}
	
	/**
	 * On API 11 and later, any menu item toggles the fragment tagged MENU_FRAGMENT: it is removed
	 * when visible and otherwise added over the content view. On older APIs the item id picks a
	 * screen, but only when a network was found at creation.
	 */
	private boolean MenuChoice(MenuItem item) {
	   	//if api level 11 and above then use the new fragments else use the old actionbar
	   	if (Build.VERSION.SDK_INT>10) {
	   		SFMuniTransitMenuFragmentActivity menufragment = (SFMuniTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	   		try {
	   	        // findFragmentByTag returns null when the fragment was never added. The
	   	        // NullPointerException from isVisible then leads to the catch, which adds the
	   	        // fragment.
	   	        if(menufragment.isVisible()) { // handle the click
	   	        	FragmentManager fragmentManager = getFragmentManager();
	   	        	FragmentTransaction fragmentTransaction = fragmentManager
	   	        			.beginTransaction();
	   	        	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
	   	        	         R.anim.slide_out_right);
	   	        	fragmentTransaction.remove(menufragment);
	   	        	fragmentTransaction.commit();
	   	        }
	   	        else {
	   	        	FragmentManager fragmentManager = getFragmentManager();
	   	        	FragmentTransaction fragmentTransaction = fragmentManager
	   	        			.beginTransaction();
	   	        	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
	   	        	         R.anim.slide_out_right);
	   	        	SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
	   	        	fragmentTransaction
	   	        	  .add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
	   	        	fragmentTransaction.commit();	   	            
	   	        }
	   		}
	   		catch(Exception e1) {
   	        	FragmentManager fragmentManager = getFragmentManager();
   	        	FragmentTransaction fragmentTransaction = fragmentManager
   	        			.beginTransaction();
   	        	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
   	        	         R.anim.slide_out_right);
   	        	SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
   	        	fragmentTransaction
   	        	  .add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
   	        	fragmentTransaction.commit();	   		
	   		}
		} 
		else {
        if(data_connection_flag) {	        	
        	switch (item.getItemId()) {
	    		case R.id.routeschedule: {
	    			// Only the flag is set here; PrepareRouteData.onPostExecute reads it to choose
	    			// the screen to open.
	    			ActivityFlag=0;
	    			PrepareRouteData prod = new PrepareRouteData(this);
	    			prod.execute();
	    			break;
	    		}
	    		case R.id.vehicletracking: {
	    			ActivityFlag=1;
	    			PrepareRouteData pd = new PrepareRouteData(this);
	    			pd.execute();
	    			break;
	    		}
	    		case R.id.rtarrivals: {
	    			ActivityFlag=2;
	    			PrepareRouteData prdd = new PrepareRouteData(this);
	    			prdd.execute();
	    			break;
	    		}
	    		case R.id.managefavorites: {
	    			 Intent i = new Intent("com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
				     startActivity(i);
				     finish();
	    			break;
	    		}
	    		// Unlike the other targets, this one does not finish, so this screen stays beneath
	    		// the map.
	    		case R.id.viewfavorites: {
	    			 Intent a = new Intent("com.solsavel.SFMuniTransitDisplayMapActivity");
				     startActivity(a);
	    			break;
	    		}
	    		case R.id.setproximityalert: {
	    			 Intent b = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
				     startActivity(b);
				     finish();
	    			break;
	    		}
	    		case R.id.tripplanner: {
	    			 Intent tp = new Intent("com.solsavel.SFMuniTransitTripSourceActivity");
				     startActivity(tp);
				     finish();
	    			break;
	    		}
	    		case R.id.places: {
	    			 Intent pl = new Intent("com.solsavel.SFMuniTransitSurfPlacesActivity");
				     startActivity(pl);
				     finish();
	    			break;
	    		}
	    		case R.id.exit: {
	    			// Sends the user to the home screen, finishes this activity, then ends the
	    			// process with System.exit.
	    			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	    			homeIntent.addCategory( Intent.CATEGORY_HOME );
	    			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			startActivity(homeIntent);
					this.finish();
					System.exit(0);
	    			break;
	    		}
	    		// Unrecognized item ids return false so the framework can handle them.
	    		default:
	    			return false;
        	}
        }
		else {
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SFMuniTransitSelectAlertLocationActivity.this);
			// Setting Dialog Title
			alertDialog.setTitle("Connectivity");
			// Setting Dialog Message
			alertDialog
			.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			// Setting OK Button
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
			});
			// Showing Alert Dialog
	        alertDialog.create().show();			
		}		
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: with a network it opens the main screen and finishes this one;
		// without one it shows the dialog and stays. Other keys go to the superclass.
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if(data_connection_flag) { 	        	
	        	Intent i = new Intent(this, SFMuniTransitMainActivity.class);
	        	startActivity(i);
	        	finish();
	        }
	        else {
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							SFMuniTransitSelectAlertLocationActivity.this);
					// Setting Dialog Title
					alertDialog.setTitle("Connectivity");
					// Setting Dialog Message
					alertDialog
					.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					// Setting OK Button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});
					// Showing Alert Dialog
			        alertDialog.create().show();
			}

		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}	
	
    /**
     * Shows a progress dialog, rebuilds the database and feed helpers on a background thread, then
     * on the UI thread opens the screen chosen by ActivityFlag and finishes this one.
     */
    private class PrepareRouteData extends AsyncTask<Void, Object, String> {
    	private String task="Success";
    	private SFMuniTransitSelectAlertLocationActivity activityref;
    	public PrepareRouteData(SFMuniTransitSelectAlertLocationActivity activityref) {
    		this.activityref = activityref;
    	}
    	@Override
    	protected void onPreExecute() {
    	    // Writes the shared dialog field, which onPostExecute later dismisses.
    	    dialog = new ProgressDialog(SFMuniTransitSelectAlertLocationActivity.this);
    	    dialog.setMessage("Loading Route List..Please Wait");
    	    dialog.show();
    	}    	
    	@Override
    	protected String doInBackground(Void... params) {
			try {
				dbnew = new SFMuniTransitDbUtilities(SFMuniTransitSelectAlertLocationActivity.this);
				// Exceptions are printed and all other Throwables are ignored, so onPostExecute
				// still runs.
				new SFMuniTransitFeedUtilities(dbnew, gvref);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
			}
    		return task;
    	}
    	@Override
    	protected void onProgressUpdate(Object... result) {
    	}
    	@Override
    	protected void onPostExecute(String result) {
    		if (dialog.isShowing()) {
    	    	dialog.dismiss();
    	    }
	        // Uses the connectivity result from onCreate; the network is not checked again here.
	        if(data_connection_flag) {
	        	if(ActivityFlag==0) {
		        	Intent i = new Intent("com.solsavel.SFMuniTransitRouteSelectionActivity");
		        	startActivity(i);
		        	finish(); 
	        	} else if(ActivityFlag==1) {
		        	Intent i = new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
		        	startActivity(i);
		        	finish(); 
	        	} else if(ActivityFlag==2) {
		        	Intent i = new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
		        	startActivity(i);
		        	finish(); 
	        	}
	        }
	        else {
	        	// activityref is the activity passed at construction and is used as the dialog's
	        	// context.
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							activityref);
					// Setting Dialog Title
					alertDialog.setTitle("Connectivity");
					// Setting Dialog Message
					alertDialog
					.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					// Setting OK Button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						}
					});
					// Showing Alert Dialog
			        alertDialog.create().show();
			}				
    	}
    }      
    
    private class StringUtils {
	    public String padRight(String s, int n) {
	        // For n = 100 the format string is "%1$-100s", which left-justifies s in a field 100
	        // characters wide.
	        return String.format("%1$-" + n + "s", s);  
	    }
    }
    
    /**
     * Runs the database change chosen by tasktypeflag on a background thread, then sets
     * preptaskflag to 1 so a waiting click handler can go on.
     */
    private class PrepareTaskData extends AsyncTask<Void, Object, String> {
    	private String task="Success";
    	private SFMuniTransitSelectAlertLocationActivity activityref;
    	public PrepareTaskData(SFMuniTransitSelectAlertLocationActivity activityref) {
    		this.activityref = activityref;
    	}    	    	
    	@Override
    	protected String doInBackground(Void... params) {
			try {
				dbnew = new SFMuniTransitDbUtilities(SFMuniTransitSelectAlertLocationActivity.this);
				// Type 1 makes no change; only the flag update below takes effect.
				if(tasktypeflag==1) {
					//DO NOTHING
				} else if(tasktypeflag==2) {
					//DELETE THE SELECTED FAVORITE AND RELOAD IT
					dbnew.deleteFavoriteLocation(SelId);
					Toast.makeText(activityref, "Favorite Location deleted successfully", Toast.LENGTH_SHORT).show();
				} else if(tasktypeflag==3) {
					//DELETE ALL THE SELECTED FAVORITES FROM MANAGE FAVORITES ACTIVITY
					for(CheckBox cb:allgetSelectcb) {
						if(cb.isChecked()) {
							int k = allgetSelectcb.indexOf(cb);
							String[] tmp = allstrings.get(k);
							int pkid = Integer.parseInt(tmp[3]);
							dbnew.deleteFavoriteLocation(pkid);
						}
					}
					Toast.makeText(activityref, "Favorite Locations deleted successfully", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
			}
			// Placed after the try and its catches, so the flag is set whether or not a deletion
			// threw.
			preptaskflag=1;
    		return task;
    	}
    	@Override
    	protected void onProgressUpdate(Object... result) {
    	}
    	@Override
    	protected void onPostExecute(String result) {
    		// Dismisses the dialog shown by the delete handler through the shared field.
    		if (dialog.isShowing()) {
    	    	dialog.dismiss();
    	    }
    	}
    }      
}
