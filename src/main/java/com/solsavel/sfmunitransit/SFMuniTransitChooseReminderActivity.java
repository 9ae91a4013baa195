package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Lets the user pick a reminder offset for one departure and saves, replaces or deletes its
 * reminder row.
 */
public class SFMuniTransitChooseReminderActivity extends Activity{
	
	
	
	 
	private RadioButton rbfive;
	private RadioButton rbten;
	private RadioButton rbfifteen;
	private RadioButton rbthirty;
	private RadioButton rbnever;	
	private RadioGroup  radioGroup;
	
	private String RouteTag;  
	private String RouteName;
	private String RouteDirection;
	private String RouteDirectionTag;
	private String DirectionQuery;
	private String ArrivalStopTag;
	private String ArrivalStopTitle;
	private String StopQuery;      
	private String FavQuery;
	private int AllStopsFlag;
	private int FromFavFlag;
	private String ReminderNextDeparture;
	private String IsDeparture;
	private String VehicleID;
	private long RbValue=0;
	private long RbValueInMinutes=0;
	private SFMuniTransitDbUtilities dbnew;
	private long ReminderTimeInMillis;
	private long ReminderNextDepartureInMillis;
	private long CurrentTimeInMillis;
	
	private SFMuniTransitGlobalVariables gvref = new SFMuniTransitGlobalVariables();  
	private boolean data_connection_flag;
	
	
	//For Ads
	private AdView mAdView;
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosereminder_layout); 
		
		//To display Google Ads 
        mAdView = (AdView) this.findViewById(R.id.adViewAll);
        AdRequest adRequest = new AdRequest.Builder().build();	
    	mAdView.loadAd(adRequest);
		
    	//To adjust orientation of screen
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	    	
    	// Stays false if the connectivity check throws, so Back then shows the connectivity dialog
    	// instead of navigating.
    	data_connection_flag=false;					
		//To test whether data connectivity is enabled
		try
		{
			dbnew=new SFMuniTransitDbUtilities(SFMuniTransitChooseReminderActivity.this);
			 
			new SFMuniTransitFeedUtilities(dbnew,gvref);		
			if (SFMuniTransitFeedUtilities.isNetworkAvailable(SFMuniTransitChooseReminderActivity.this)==false)
			{
				data_connection_flag=false;   			 
			}
			else
			{
				data_connection_flag=true;   			 				
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
		
		//To retrieve data from intent extra from previous activity
		RouteTag=getIntent().getStringExtra("RouteTag");
		RouteName=getIntent().getStringExtra("RouteName");
		RouteDirection=getIntent().getStringExtra("RouteDirection");
		RouteDirectionTag=getIntent().getStringExtra("RouteDirectionTag");
		DirectionQuery=getIntent().getStringExtra("BrowseDirectionQuery");
		ArrivalStopTag=getIntent().getStringExtra("ArrivalStopTag");
		ArrivalStopTitle=getIntent().getStringExtra("ArrivalStopTitle");
		IsDeparture=getIntent().getStringExtra("IsDeparture");
		VehicleID=getIntent().getStringExtra("VehicleID");				
		AllStopsFlag=getIntent().getIntExtra("AllStopsFlag",0);	  
		FromFavFlag=getIntent().getIntExtra("FromFavFlag",0);
		FavQuery=getIntent().getStringExtra("BrowseFavQuery");	
		StopQuery=getIntent().getStringExtra("BrowseStopQuery");	  
		ReminderNextDeparture=getIntent().getStringExtra("ReminderNextDeparture");
		// The ReminderNextDeparture extra must be a decimal string of epoch milliseconds; a
		// missing or non-numeric value makes parseLong throw and onCreate fails.
		ReminderNextDepartureInMillis=Long.parseLong(ReminderNextDeparture);
		
		//To prevent the screen from going to sleep or from going to screensaver mode
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		    	
		radioGroup=(RadioGroup) findViewById(R.id.ReminderrdbGroup);
		rbfive=(RadioButton) findViewById(R.id.radioButton5);
		rbten=(RadioButton) findViewById(R.id.radioButton10);
		rbfifteen=(RadioButton) findViewById(R.id.radioButton15);
		rbthirty=(RadioButton) findViewById(R.id.radioButton30);
		rbnever=(RadioButton) findViewById(R.id.radioButtonnever);
		
		//To open database
		dbnew=new SFMuniTransitDbUtilities(SFMuniTransitChooseReminderActivity.this);
		 Cursor curevent=null;
		 try
			{
				dbnew.open();
				//To query the existing Reminders table based on the particular departure
				curevent=dbnew.getSpecificDeparturesReminderData(ProjectConstant.Agency_Name,RouteName,RouteDirection,ArrivalStopTitle);				
				curevent.moveToFirst();
				//To fetch the reminder time value from database
				RbValue=curevent.getLong(5);				 
				curevent.close(); 				
				dbnew.close();
			}
			catch(Exception e)
			{
				if(curevent!=null)
					curevent.close();
				dbnew.close();
				e.printStackTrace();	
			}
		 
		 //To select the radio buttons according to the previous reminder time value
		if(RbValue==0)
		{
			rbnever.setChecked(true);
		}
		else if(RbValue==300000)
		{
			rbfive.setChecked(true);
			RbValueInMinutes=5;
		}
		else if(RbValue==600000)
		{
			rbten.setChecked(true);
			RbValueInMinutes=10;
		}
		else if(RbValue==900000)
		{
			rbfifteen.setChecked(true);
			RbValueInMinutes=15;
		}
		else if(RbValue==1800000)
		{
			rbthirty.setChecked(true);
			RbValueInMinutes=30;
		}
		
		//To accurately fetch the reminder time value that is selected
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			 public void onCheckedChanged(RadioGroup group, int checkedId) {
		
				// Keeps RbValue and RbValueInMinutes paired with the button values used in
				// onCreate; "never" leaves the minutes untouched, but they are only shown when
				// RbValue > 0.
				if(rbfive.isChecked())
			    {
			    	RbValue=300000;
			    	RbValueInMinutes=5;	    
			    }
				else if(rbten.isChecked())
			    {
			        RbValue=600000;
			        RbValueInMinutes=10;		        
			    }
				else if(rbfifteen.isChecked())
			    {
			        RbValue=900000;
			        RbValueInMinutes=15;		        
			    }
				else if(rbthirty.isChecked())
			    {
			        RbValue=1800000;
			        RbValueInMinutes=30;		        
			    }
				else if(rbnever.isChecked())
			    { 
			        RbValue=0;	        
			    }
			 }
		});
		
		Button remindersave=(Button) findViewById(R.id.remindersavebutton);
		remindersave.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v)
			{
			   int remindercount = 0;
			   int pid=0;
			   String pvehid = null;
			   String pisdeparture = null;
			   SFMuniTransitDbUtilities dbreminder=new SFMuniTransitDbUtilities(SFMuniTransitChooseReminderActivity.this);
			   //Reminder time calculated by subtracting the reminderValue from the Absolute time of the Next Departure
			   ReminderTimeInMillis=ReminderNextDepartureInMillis-RbValue;
			   //To fetch the current time in milliseconds	        
		       Calendar cal=Calendar.getInstance(TimeZone.getDefault());
	           CurrentTimeInMillis=cal.getTimeInMillis();   			     
			   Cursor curreminderexists=null;
			   try
			   {    
				   //To open database
				   dbreminder.open();
				    //To query the existing reminder table
				   curreminderexists = dbreminder.getSpecificDeparturesReminderData(ProjectConstant.Agency_Name, RouteName, RouteDirection, ArrivalStopTitle);
					// remindercount is read before the column reads, so with no row it is 0 even
					// though getInt then throws into the catch.
					curreminderexists.moveToFirst();
					//Number of reminders stored for the given departure
					remindercount= curreminderexists.getCount();
					//To fetch the values in the Reminder table
					pid = curreminderexists.getInt(6);
					pvehid = curreminderexists.getString(7);
					pisdeparture = curreminderexists.getString(8);
					curreminderexists.close();
					dbreminder.close(); 
			  } 
			   catch(Exception e)  
			   {
				   if(curreminderexists!=null)
					   curreminderexists.close();
				   dbreminder.close();
				   e.printStackTrace();   	   
			   }	
			   try
			   {
				   //Case where there is no such entry previously existing in reminder database
					if(remindercount==0)
					{	
					    //Inserting row if the Next Departure time is greater than user's reminder set time else error dialog for the reminder
						if (RbValue>0 && (CurrentTimeInMillis <= ReminderTimeInMillis))
						{
							 dbreminder.insertDeparturesReminderRow(ProjectConstant.Agency_Name, RouteName, RouteDirection,ArrivalStopTitle,ReminderTimeInMillis,RbValue,VehicleID,IsDeparture);  
							 Toast.makeText(getApplicationContext(),"Departure reminder saved successfully", Toast.LENGTH_SHORT).show();										 				
						}
				        else if (RbValue>0 && (CurrentTimeInMillis > ReminderTimeInMillis))
				        {
							  AlertDialog.Builder alertDialog=new AlertDialog.Builder(SFMuniTransitChooseReminderActivity.this);
						      alertDialog.setTitle("Set Reminder");  
						      alertDialog.setMessage("Next Departure in less than "+RbValueInMinutes+" minutes.Cannot set reminder.");    	 						       				      
						      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
						          public void onClick(DialogInterface dialog, int id) {
						        	  dialog.cancel();  						                                                   
						          }
						      });   						       
						      alertDialog.create().show();   						 
						}	
					}
					else	
					{
						//Call functions accordingly depending upon whether a user selects the reminder value and next departures occurs after reminder set time
						if (RbValue>0 && (CurrentTimeInMillis <= ReminderTimeInMillis))
						{
							 // Replaces the row by delete then insert, keeping the stored vehicle
							 // id and departure flag rather than the ones from this intent.
							 dbreminder.deleteDeparturesReminderRow(pid);
							 dbreminder.insertDeparturesReminderRow(ProjectConstant.Agency_Name, RouteName, RouteDirection,ArrivalStopTitle,ReminderTimeInMillis,RbValue,pvehid,pisdeparture); 					 
					         Toast.makeText(getApplicationContext(),"Departure reminder saved successfully", Toast.LENGTH_SHORT).show();												    				
						}
						else if (RbValue>0 && (CurrentTimeInMillis > ReminderTimeInMillis))
						{
							 AlertDialog.Builder alertDialog=new AlertDialog.Builder(SFMuniTransitChooseReminderActivity.this);
						     alertDialog.setTitle("Set Reminder");  
						     alertDialog.setMessage("Next Departure in less than "+RbValueInMinutes+" minutes.Cannot set reminder.");    	 						       				      
						     alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
						    	//Action performed when user selects ok button which is cancelling of dialog box
						         public void onClick(DialogInterface dialog, int id) {
						        	 dialog.cancel();  						                                                   
						          }
						      });   						       
						      alertDialog.create().show(); 									}
						else if(RbValue==0)
						{
							// Choosing "never" for an existing reminder removes its row.
							dbreminder.deleteDeparturesReminderRow(pid);
							Toast.makeText(getApplicationContext(),"Departure reminder saved successfully", Toast.LENGTH_SHORT).show();																		
						}
					}
			   }
			   catch(Exception e)
			   {
				   e.printStackTrace();		     
			   }
				
			}    
		});   
		
	}
	
	//To release the ad view and close the activity when it is destroyed
	@Override
	public void onDestroy(){
		// The ad view is released before the activity's own teardown.
		mAdView.destroy();
		super.onDestroy();
		this.finish();			
	}
	
	@Override
	public void onStop()
	{ 
	    super.onStop();  	
	}	
	
	//To resume the ad view when application is resumed
	@Override
	public void onResume(){
	    super.onResume();
	    //Resume the AdView
	    mAdView.resume();
	}

	//Back key returns to the arrivals screen, or warns when there is no data connection
    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back is consumed in both branches, so the default back action never runs.
    	boolean bResult=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(data_connection_flag)
        	{
			 // Returns through an implicit action, passing back the extras this screen received;
			 // the reminder-only extras are not forwarded.
			 Intent i = new Intent("com.solsavel.SFMuniTransitArrivalsActivity");
			 i.putExtra("RouteTag",RouteTag);
			 i.putExtra("RouteName",RouteName);
			 i.putExtra("RouteDirection",RouteDirection);
			 i.putExtra("RouteDirectionTag",RouteDirectionTag);
			 i.putExtra("BrowseDirectionQuery",DirectionQuery);
			 i.putExtra("ArrivalStopTag", ArrivalStopTag);
			 i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
			 i.putExtra("BrowseStopQuery",StopQuery);
			 i.putExtra("AllStopsFlag",AllStopsFlag);
			 i.putExtra("FromFavFlag",FromFavFlag);
			 i.putExtra("BrowseFavQuery",FavQuery);
			 startActivity(i);
			 finish();  
        	}
        	else
        	{
				//To display an error message if the user disables wifi or data connectivity
				AlertDialog.Builder  alertDialog=new AlertDialog.Builder(SFMuniTransitChooseReminderActivity.this);  
             	alertDialog.setTitle("Connectivity");  
               	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");    	 						                        
             	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
                                                                                      
                public void onClick(DialogInterface dialog, int id) { 
                          
                     dialog.dismiss();                                                   
                }});   						                        		
             	alertDialog.create().show();   		       
        	}
        	bResult=true;  
        }
        else{
            bResult=super.onKeyDown(keyCode, event);
        }
        return bResult;	            	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }
	    
}
