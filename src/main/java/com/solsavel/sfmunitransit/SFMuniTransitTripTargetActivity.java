/*
 * Lets the user choose the destination of a trip and keeps that choice in the default shared
 * preferences under the TARGETSTOPNAME, TARGETLAT, TARGETLON, TARGETSTOPTAG and TARGETSTOPID keys.
 * onCreate reads these keys back into fields and the name box. The user can type a
 * latitude/longitude pair, clear the choice, browse favorites, browse stops or continue; Next
 * checks the target against SOURCELAT/SOURCELON before moving on. A network check in onCreate sets
 * data_connection_flag, which the Clear, browse, Next, back-key and older-style menu handlers
 * read, showing a connectivity alert when it is false. Browsing stops first rebuilds a
 * stop-locator table on a worker thread with distances from the saved current location, then
 * ranks. Some menu items run PrepareRouteData, which opens a screen chosen by ActivityFlag.
 */
package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SFMuniTransitTripTargetActivity extends Activity 
{
	/**
	 * Handed to SFMuniTransitFeedUtilities both in onCreate and in
	 * PrepareRouteData.doInBackground.
	 */
	private  SFMuniTransitGlobalVariables gvref = new SFMuniTransitGlobalVariables();
	/**
	 * progressDialog is assigned only in onCreateDialog(1) and is updated from the stop-sorting
	 * thread; progressDialog2 is assigned only in onCreateDialog(2).
	 */
	private ProgressDialog progressDialog,progressDialog2;
	/**
	 * Created in PrepareRouteData.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog dialog;
	
	private TextView targetnameedittext,editlat,editlon;
	private Button Latlonbt,Clearbt,BrowseFavbt,BrowseStopbt,Nextbt;
		
	private String targetnamevalue, Sharedtargetstopname;
	/**
	 * custom* hold the target pair, read from preferences or typed in the Lat/Lon dialog; current*
	 * are the saved current location, which is the origin for every stop distance and bearing.
	 */
	private float customlatitude,customlongitude,currentlatitude,currentlongitude;
	/**
	 * Read by PrepareRouteData.onPostExecute: 0 opens route selection, 1 vehicle tracking, 2
	 * real-time arrivals; the menu sets it before starting the task.
	 */
	private int ActivityFlag = 0;
	/**
	 * Written only in onCreate, so a connection gained or lost later is not noticed until the
	 * activity is created again.
	 */
	private boolean data_connection_flag;
	/**
	 * Replaced by the stop-sorting thread and by PrepareRouteData, each of which builds its own
	 * instance.
	 */
	private SFMuniTransitDbUtilities dbnew;
	
	private AdView mAdView;
	
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosetripsource_layout);
		
		
		// The ad view's lifecycle is forwarded in onResume, onPause and onDestroy.
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Lock the orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Reading from shared preferences
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);		
		// Missing keys give "" and 0; an empty name is what Next rejects as no target chosen.
		Sharedtargetstopname = pref.getString("TARGETSTOPNAME", "");
		// CURRENTLAT/CURRENTLON default to 0, so with none saved every distance is measured from
		// 0,0.
		currentlatitude = pref.getFloat("CURRENTLAT", 0);
		currentlongitude = pref.getFloat("CURRENTLON", 0);
		customlatitude = pref.getFloat("TARGETLAT", 0);
		customlongitude = pref.getFloat("TARGETLON", 0);
		
		// The layout is named for the source screen, so the label and, below, the hint are
		// overwritten to describe the target.
		TextView sourcetextview = (TextView) findViewById(R.id.tripsourcetextView);
		sourcetextview.setText("Choose Trip Target Location :");
			
				
		// Starts false so that an exception inside the try below leaves the screen treated as
		// offline.
		data_connection_flag = false;
		//checking whether the data connection is present
		try
		{	
	        dbnew = new SFMuniTransitDbUtilities(this);
			// The constructed object is not stored; only the call with dbnew and gvref is made.
			new SFMuniTransitFeedUtilities(dbnew,gvref);
							
			if(!SFMuniTransitFeedUtilities.isNetworkAvailable(this))
			{
				data_connection_flag = false;
			}
			else
			{
				data_connection_flag = true;								
			}		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();				
		}
		
		
		
		
		
		targetnameedittext = (TextView) findViewById(R.id.tripsourceeditText); 
		targetnameedittext.setHint("Trip Target Name");
		// Pre-fills the saved name, so relaunching this screen after a change shows the new
		// choice.
		targetnameedittext.setText(Sharedtargetstopname);
		
		Latlonbt = (Button) findViewById(R.id.latlonselectiontripbutton);
		
		Latlonbt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
			    // A new dialog is built on each click, and editlat/editlon are repointed at that
			    // dialog's inputs, which the OK handler reads.
			    final Dialog dialog = new Dialog(SFMuniTransitTripTargetActivity.this);
			    dialog.setContentView(R.layout.latlondialog);
			    dialog.setTitle("Lat/Lon Pair");
			    
			    editlat = (TextView) dialog.findViewById(R.id.tripsourcelateditText);
				editlon = (TextView) dialog.findViewById(R.id.tripsourceloneditText);
			    			    			    
			    
			    // Close button
			    Button buttoncancel = (Button) dialog.findViewById(R.id.cancellatlonbutton);
			    buttoncancel.setOnClickListener(new OnClickListener() 
				{						
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
			    
			    // Ok button
			    Button buttonok = (Button) dialog.findViewById(R.id.oklatlonbutton);
				buttonok.setOnClickListener(new OnClickListener() 
				{						
					@Override
					public void onClick(View v) 
					{
						String clat = editlat.getText().toString();
						String clon = editlon.getText().toString();
						
						// Both fields must be non-empty before any parsing is tried.
						if((clat.isEmpty()||(clon.isEmpty())))
						{
							Toast.makeText(getApplicationContext(), "One or more values are empty", Toast.LENGTH_SHORT).show();
						
						}
						else
						{
							// Empty fields are rejected above, and text that is no number here.
							try
							{
								// If clat parses but clon does not, customlatitude keeps the new
								// value, but the return below skips the preference write, so
								// nothing is saved.
								customlatitude = Float.parseFloat(clat);
								customlongitude = Float.parseFloat(clon);
							}
							catch(NumberFormatException e)
							{
								Toast.makeText(getApplicationContext(), "One or more values are invalid", Toast.LENGTH_SHORT).show();
								return;
							}
							
							//Write the custom lat long and Target name into Shared Preferences
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = pref.edit();
							// The display name is built from the parsed floats; for example 37.77
							// and -122.42 give "Target Location(37.77,-122.42)".
							editor.putString("TARGETSTOPNAME","Target Location(" + customlatitude + "," + customlongitude +")");
							editor.putFloat("TARGETLAT",customlatitude);
							editor.putFloat("TARGETLON",customlongitude);
							// Drops any stop tag and id from an earlier stop choice so they do not
							// sit beside the typed coordinates.
							editor.remove("TARGETSTOPTAG");
							editor.remove("TARGETSTOPID");
							// commit writes synchronously, so the relaunched activity below reads
							// the new values in onCreate.
							editor.commit();
							
							// Relaunches this same screen by its action name and finishes the
							// current one, so the name box is refilled from the preferences.
							Intent i = new Intent("com.solsavel.SFMuniTransitTripTargetActivity");
							startActivity(i);
							finish();
						}
											    					
					}
				});
			    
			    dialog.show();
				
			}
		});
		
					
		
		Clearbt = (Button) findViewById(R.id.clearselectiontripbutton);
		
		Clearbt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
			
				if(data_connection_flag==true)
				{
					// After ClearValue, the relaunched screen reads the defaults, which means an
					// empty name and 0 coordinates.
					ClearValue(); 
					Intent i = new Intent("com.solsavel.SFMuniTransitTripTargetActivity");
					startActivity(i);
					finish(); 
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
						});
					AlertDialog alert = alertDialog.create();
					alert.show();					
				}
												
			}
		});
		
		
		BrowseFavbt = (Button) findViewById(R.id.browsefavtripbutton);
		
		BrowseFavbt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
				if(data_connection_flag==true)
				{
					Intent i = new Intent("com.solsavel.SFMuniTransitTripBrowseFavActivity");
					// Extra value 1 is passed to the favorites screen under SOURCETARGETFLAG.
					i.putExtra("SOURCETARGETFLAG",1);
					startActivity(i);
					finish();
					 
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
						});
					AlertDialog alert = alertDialog.create();
					alert.show();					
				}
												
			}
		});
		
		
		
		BrowseStopbt = (Button) findViewById(R.id.browsestoptripbutton);
		
		BrowseStopbt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
			   if(data_connection_flag==true)
			   {
				   
				   // The first showDialog(1) calls onCreateDialog(1), which assigns
				   // progressDialog, so this call must come before setProgress; later calls reuse
				   // the same dialog.
				   showDialog(1);
				   
				   progressDialog.setProgress(0);
					
				   // The database work runs on a plain thread off the UI thread. Navigation
				   // happens from this thread once the work is done.
				   new Thread(new Runnable() {
					public void run() 
					{
						int currprogress = 0;	
						//Create database object
																		
						dbnew = new SFMuniTransitDbUtilities(SFMuniTransitTripTargetActivity.this);
						try
						{
							//Delete the entries in the StopLocator table first
							dbnew.deleteStopsLocator();
							
							dbnew.open();
							// One transaction wraps every insert and rank update. It commits only
							// if setTransactionSuccessful is reached; otherwise the catch ends it
							// without success.
							dbnew.databaseOpenHelper.getWritableDatabase().beginTransaction();
							
							// Get all stops
							Cursor curstoploc = dbnew.getAllStops();
							// With zero stops the loop below never runs and no rows are inserted.
							curstoploc.moveToFirst();
							
							//Compute distance and bearing of each stop from the current location
							for(int k=0;k<curstoploc.getCount();k++)
							{	
								// Columns are read by position from getAllStops: 1 tag, 2 title, 3
								// latitude, 4 longitude, 5 id.
								String vstoptag = curstoploc.getString(1);
								String vstoptitle = curstoploc.getString(2);
								String vstopid = curstoploc.getString(5);
								float vlatitude = curstoploc.getFloat(3);
								float vlongitude = curstoploc.getFloat(4);
								// The numeric distance is stored next to its text form and the
								// bearing, all measured from the saved current location.
								double vdistance = SFMuniTransitFeedUtilities.haversine_dist_double(currentlatitude, currentlongitude, vlatitude, vlongitude) ;
								String vdistancetext = SFMuniTransitFeedUtilities.haversine_distance(currentlatitude,currentlongitude,vlatitude,vlongitude);
								String vbearing = SFMuniTransitFeedUtilities.haversine_bearing(currentlatitude, currentlongitude, vlatitude, vlongitude);
								
								//Inserting the entries into the StopLocator table
								dbnew.insertStopsLocator(vstoptag,vstoptitle,vlatitude,vlongitude,vstopid,vdistance,vdistancetext,vbearing);
								
								// The insert pass fills 0 to 50 with integer division; for example
								// 200 stops at k=99 give (100*50)/200 = 25.
								currprogress = (((k+1)*50)/curstoploc.getCount());
							    
								progressDialog.setProgress(currprogress);
								curstoploc.moveToNext();
								
							}
								
							curstoploc.close();
																
							// Each row's id (column 0) is updated with its 1-based position j, in
							// the order getStopLocatorData returns the rows.
							Cursor curstopupd = dbnew.getStopLocatorData();
							curstopupd.moveToFirst();
							int j = 1;
							while(j<=curstopupd.getCount())
							{
								int did = curstopupd.getInt(0);
							
								dbnew.updateStopsLocator(did,j);
								// Adding 50 makes this second pass move the bar through the upper
								// half of its range.
								currprogress = ((j+1)*50)/ (curstoploc.getCount()) + 50;
								progressDialog.setProgress(currprogress);
								
								curstopupd.moveToNext();	
								j++;	
																	
							}
							
							
							curstopupd.close();
	    					//End the database transaction
	    					dbnew.databaseOpenHelper.getWritableDatabase().setTransactionSuccessful();
	    					dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();
							dbnew.close();
							progressDialog.dismiss();
							
							//Starting the required activity
							Intent i = new Intent("com.solsavel.SFMuniTransitTripBrowseStopActivity");
							i.putExtra("SOURCETARGETFLAG",1);
							startActivity(i);
							finish();
							
							
	
						}
						catch(Exception ex)
						{
							ex.printStackTrace();		
							// Ending without setTransactionSuccessful rolls back this pass. The
							// dialog is dismissed, and the user stays on this screen.
							dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();
							dbnew.close();
							progressDialog.dismiss();
													
						}						
					}
					}).start();
				   
				   
					
					
					
					
			     }
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
						});
					AlertDialog alert = alertDialog.create();
					alert.show();					
				}
												
			}
		});
		
		
		
		
		Nextbt = (Button) findViewById(R.id.tripsourcenextbutton);
		Nextbt.setText("Next");
		
		Nextbt.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{	
			   if(data_connection_flag==true)
			   {
				   
					// The name is read from the box, while the coordinates come from the
					// preferences, not from the fields.
					targetnamevalue = targetnameedittext.getText().toString();					
					//Read from shared preference
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SFMuniTransitTripTargetActivity.this);				
									
					// Target and source both default to 0 when they were never saved.
					float targetlatitudeval = pref.getFloat("TARGETLAT", 0);
					float targetlongitudeval = pref.getFloat("TARGETLON", 0);
					
					float sourcelatitudeval = pref.getFloat("SOURCELAT", 0);
					float sourcelongitudeval = pref.getFloat("SOURCELON", 0);
					
				   if(targetnamevalue.isEmpty())
				   {
					   Toast.makeText(getApplicationContext(), "Please select a target location", Toast.LENGTH_SHORT).show();
				    					   
				   }
				   else if ((targetlatitudeval == sourcelatitudeval) && (targetlongitudeval == sourcelongitudeval))
				   {
					   
					   Toast.makeText(getApplicationContext(), "Source and target locations cannot be same", Toast.LENGTH_SHORT).show();
					   
				   }
				   else	
				   {						
					   	// Only reached with a non-empty name and a target that differs from the
					   	// source in at least one coordinate.
					   	Intent i = new Intent("com.solsavel.SFMuniTransitChooseTripRouteTypeActivity");
						startActivity(i);
						finish();
				   }		
				   
			   }
			   else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
						});
					AlertDialog alert = alertDialog.create();
					alert.show();					
				}
												
			}
		});
		
				
	}
	
	
	
	/**
	 * Removes all five target keys and commits synchronously; the Clear button relaunches the
	 * screen right after this.
	 */
	public void ClearValue()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("TARGETSTOPNAME");
		editor.remove("TARGETLAT");
		editor.remove("TARGETLON");	
		editor.remove("TARGETSTOPTAG");
		editor.remove("TARGETSTOPID");
		editor.commit();
		
	}
	
	
	// The dialog box which will be used to display the progress bar
		@Override
		protected Dialog onCreateDialog(int id) 
		{
			// Called through showDialog: id 1 builds and stores the stop-sorting dialog, id 2 the
			// trip-plan dialog, id 0 an empty alert, and any other id returns null.
			switch (id)
		    {
		         case 0:
		        	 
		                return new AlertDialog.Builder(this).create();
		                
		         case 1:
		        	 progressDialog = new ProgressDialog(this);
		        	 progressDialog.setIcon(R.drawable.ic_bus);
		        	 progressDialog.setTitle("Sorting bus stops.Please Wait...");
		             // A horizontal ProgressDialog defaults to a maximum of 100, which matches the
		             // 0 to 100 values set by the stop-sorting thread.
		             progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		             return progressDialog;    
		         
		         case 2:
		        	 progressDialog2 = new ProgressDialog(this);
		        	 progressDialog2.setIcon(R.drawable.trip_planner);
		        	 progressDialog2.setTitle("Calculating trip plans.Please Wait...");
		             progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		             return progressDialog2;    
		         
		        
		        default:
		                return null;
		        
		    }
		    
		}
	
		
		
		@Override
		public void onResume() 
		{  
			super.onResume();  
			mAdView.resume();  
		}

		
		@Override
		public void onPause() 
		{  
			mAdView.pause();  
			super.onPause(); 
		}

		
		@Override
		public void onDestroy() 
		{  
			mAdView.destroy();  
			super.onDestroy(); 
			finish();
		}

		
		
		
		
		@Override
		public void onStop() 
		{
		   // call the superclass method first
		   super.onStop();
		}
		

		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{
		    super.onConfigurationChanged(newConfig);

		 }
		 
		 @Override
			public boolean onCreateOptionsMenu(Menu menu) 
			{
			   super.onCreateOptionsMenu(menu);
			   
			   // Above API 10 a single item is added in code. Otherwise the XML menu is inflated,
			   // and its ids are handled in the else branch of MenuChoice.
			   if (Build.VERSION.SDK_INT > 10)
			   {
				   CreateMenu(menu);
			   }
			   else
			   {
			      MenuInflater inflater = getMenuInflater();
			      inflater.inflate(R.menu.actransit_menu, menu);
			   }
			   return true;
			}
		 
		 private void CreateMenu(Menu menu)
		 {
			 // Group 0, id 0, order 0, titled "Item_Exit", shown always as an action-bar icon; the
			 // braces below only open a block.
			 MenuItem mnu_exit = menu.add(0, 0, 0, 
			        "Item_Exit");
			            {
			                mnu_exit.setIcon(R.drawable.menuicon);
			                mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			                
			            }
		 }
		 
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item) 
			{
		         // Handle item selection
		        return MenuChoice(item);
		    }   
		 
		    private boolean MenuChoice(MenuItem item)
			{ 
		    	// On these versions any item toggles the menu fragment tagged MENU_FRAGMENT: it is
		    	// removed if visible and otherwise added over android.R.id.content.
		    	if (Build.VERSION.SDK_INT > 10)  
				{
		    		SFMuniTransitMenuFragmentActivity menufragment = (SFMuniTransitMenuFragmentActivity) 
		    				getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		    		
		    		 // When no fragment has that tag, findFragmentByTag returns null and isVisible
		    		 // throws, so the catch block is the path that opens the menu the first time.
		    		 try
			    	 {
			    		
			    		 if(menufragment.isVisible())
							{
								            // Commit the transaction
								   android.app.FragmentManager fragmentManager = getFragmentManager();
								   android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								   
								   fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
						            						            							 
								   fragmentTransaction.remove(menufragment);
								   fragmentTransaction.commit();
								 							
							}
							else
							{
							 // Commit the transaction
						   android.app.FragmentManager fragmentManager = getFragmentManager();
						   android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						   
						   fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			            						            							 
						   SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
				            fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				            fragmentTransaction.commit();
								
							}
			    	}
			    	catch(Exception e)
			    	{
			    		// Commit the transaction
					   android.app.FragmentManager fragmentManager = getFragmentManager();
					   android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					   
					   fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            						            							 
					   SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
		            fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
		            fragmentTransaction.commit(); 
			    	}				
				}
				else
				{
					// On older versions items are handled only while online; otherwise the
					// connectivity alert is shown.
					if(data_connection_flag==true)
					{
						switch (item.getItemId()) 
								{
							     case R.id.rtarrivals:	
						    		
							    		 // ActivityFlag must be set before execute, because
							    		 // onPostExecute reads it to pick the next screen.
							    		 ActivityFlag = 2;
							    		
							    		 PrepareRouteData prdd = new PrepareRouteData(SFMuniTransitTripTargetActivity.this);
											prdd.execute();
									  
											return true;	
							    	   
									case R.id.managefavorites:
								        Intent i = new Intent("com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
										startActivity(i);
										finish();
										return true;
									
									case R.id.viewfavorites:
									 	Intent a = new Intent("com.solsavel.SFMuniTransitDisplayMapActivity");
										startActivity(a);
										return true; 
										
									case R.id.setproximityalert:
									 	Intent b = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
										startActivity(b);
										finish();
										return true; 
									
									case R.id.routeschedule:
							    		 ActivityFlag = 0;
							    		
							    		 PrepareRouteData prod = new PrepareRouteData(SFMuniTransitTripTargetActivity.this);
										 prod.execute();
								  
										return true;	
									   									
									case R.id.vehicletracking:
							    		 ActivityFlag = 1;
							    		
							    		 PrepareRouteData pd = new PrepareRouteData(SFMuniTransitTripTargetActivity.this);
										 pd.execute();
								  
										return true;	
									
									case R.id.tripplanner:
										Intent tp = new Intent("com.solsavel.SFMuniTransitTripSourceActivity");
										startActivity(tp);
										finish();
										return true;
									
									case R.id.places:
										Intent pl = new Intent("com.solsavel.SFMuniTransitSurfPlacesActivity");
										startActivity(pl);
										finish();
										return true;
										
									case R.id.exit:
										// Exit sends the user to the home screen, finishes this
										// activity and then ends the process with System.exit(0).
										Intent homeIntent = new Intent(Intent.ACTION_MAIN);
										homeIntent.addCategory( Intent.CATEGORY_HOME );
										homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(homeIntent);
										finish();
										System.exit(0);
										return true;	
										
										
														
									default:
										return false;	
								                       
								}
					}
					else
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
						alertDialog.setTitle("Connectivity");
						alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
						alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
							});
						AlertDialog alert = alertDialog.create();
						alert.show();					
					}
								
				}
				
				// Reached after the fragment toggle or the offline alert, so the selection is
				// reported as handled.
				return true;
					
			
			}	
		    
		    @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) 
				{     
				   
					// Back leads to the trip source screen when online and otherwise shows the
					// alert. It returns true in both cases, so the default back handling never
					// runs; other keys go to super.
					if (keyCode == KeyEvent.KEYCODE_BACK) 
				    {
						if(data_connection_flag==true)
						{
							
							Intent i = new Intent("com.solsavel.SFMuniTransitTripSourceActivity");
							startActivity(i);
							finish();
																	
						}
						else
						{
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int which)
								{
									dialog.dismiss();
								}
								});
							AlertDialog alert = alertDialog.create();
							alert.show();					
						}
						
				     	return true;
				    }
					return super.onKeyDown(keyCode, event);
				}	
		   

		    /**
		     * Shows a progress dialog on the UI thread, builds the database and feed utilities in
		     * the background, then dismisses the dialog and opens the screen chosen by
		     * ActivityFlag. The result is always "Success" and is not read.
		     */
		    private class PrepareRouteData extends AsyncTask<Void, Object, String> 
			{
				
				private SFMuniTransitTripTargetActivity activityref;
				private String task = "Success";
				
				public PrepareRouteData(SFMuniTransitTripTargetActivity localref)
				{
					this.activityref = localref;								
				}			
				
				@Override
				protected void onPreExecute() 
				{
					//Show Progress Dialog
					activityref.dialog = new ProgressDialog(activityref);
					activityref.dialog.setMessage("Loading Route List..Please Wait");
					activityref.dialog.show();	
					
				}

				@Override
				protected String doInBackground(Void... params) 
				{
					try
					{
								        
						
						// The inner catch logs an Exception, and the outer catch silently takes
						// any other Throwable, so doInBackground always returns.
						try
						{
							dbnew = new SFMuniTransitDbUtilities(SFMuniTransitTripTargetActivity.this);
							new SFMuniTransitFeedUtilities(dbnew,gvref);
							
							
							
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						
				
					}
					catch (Throwable t)
					{
						
					}
					
					
					return task;
				}


				
				@Override
				protected void onProgressUpdate(Object... values) 
				{	
				}

				@Override
				protected void onPostExecute(String result) 
				{
					// The dialog is dismissed only if it is still showing.
					if( activityref.dialog.isShowing())
					{
						activityref.dialog.dismiss();
					}
					
					// ActivityFlag is only ever set to 0, 1 or 2, so one of these three branches
					// opens a screen when online.
					if(data_connection_flag==true)
					{
						if(ActivityFlag == 0)
						{						
							Intent i = new Intent("com.solsavel.SFMuniTransitRouteSelectionActivity");
							startActivity(i);
							finish();   
							
						}	
						else if (ActivityFlag == 1)
						{
							Intent i = new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
							startActivity(i);
							finish();   
						}else if (ActivityFlag == 2)
						{
							Intent i = new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
							startActivity(i);
							finish();   
						}
						
					}
					else
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitTripTargetActivity.this);
						alertDialog.setTitle("Connectivity");
						alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
						alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
							});
						AlertDialog alert = alertDialog.create();
						alert.show();					
					}
					
				}
				
			}
				    
}
