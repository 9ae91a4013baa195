/*
 * Keeps one SQLite database of transit data: routes, directions, stops, schedules, path points and
 * places, plus working tables for predictions, vehicle positions, reminders, favourites and trips.
 * On first creation the inner helper builds the schema, a view and indexes, loads pipe-delimited
 * raw resources, and writes marker files into private storage after each stage. Most write methods
 * synchronize on the static Lock and open and close the handle around a single insert or delete.
 * Read methods return cursors from whatever handle is open, so open() must come first. Paged
 * queries return rows whose key is above a given id.
 */
package com.solsavel.sfmunitransit;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Each instance owns one helper and at most one open handle in database; the Lock it synchronizes
 * on is static, so it is shared by every instance in the process.
 */
public class SFMuniTransitDbUtilities {//This class is responsible for creating, opening, closing and all DB related operations

	//Inner class for creating and up gradation of database tables including supporting standing data
	public class DatabaseOpenHelper extends SQLiteOpenHelper
	{
		/**
		 * The helper is a non-static inner class, so onCreate can use the outer ctx; the outer
		 * constructor assigns ctx before building the helper, and onCreate runs only later, on the
		 * first getWritableDatabase call.
		 */
		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			
		}

		/**
		 * Runs once, when the database file does not yet exist, and inside the transaction that
		 * SQLiteOpenHelper opens around it. The order is: create every table and the view, write a
		 * marker file, bulk-load each raw resource and write a marker after each, then build the
		 * indexes and write the last two markers.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// latmin, latmax, lonmin and lonmax hold a route's bounding box as loaded from the raw
			// file; nothing in this class reads them back.
			String createQuery1="CREATE TABLE routesonly" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,routetitle TEXT,color TEXT,oppositecolor TEXT,latmin FLOAT,latmax FLOAT,lonmin FLOAT,lonmax FLOAT);";
			db.execSQL(createQuery1);
			
			// directiontag is the key that routesdirectionstop joins on, while directiontitle is
			// the text that the queries and the predictions view filter on.
			String createQuery3="CREATE TABLE routesdirection" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,directiontag TEXT,directiontitle TEXT,directionname TEXT);";
			db.execSQL(createQuery3);
			
			// One row per stop on a route direction. Every query that needs stop names or
			// coordinates joins it to stopsonly on stoptag.
			String createQuery5="CREATE TABLE routesdirectionstop" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,directiontag TEXT,stoptag TEXT);";
			db.execSQL(createQuery5);
			
			String createQuery7="CREATE TABLE stopsonly" + "(_id integer primary key autoincrement,"
				+ "stoptag TEXT,stoptitle TEXT,stoplat FLOAT,stoplon FLOAT,stopid TEXT);";
			db.execSQL(createQuery7);
			
			// Holds distinct route, schedule class, service class and direction combinations; the
			// distinct-value and count queries further down read from it.
			String createQuery9="CREATE TABLE routeschedule" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,routetitle TEXT,scheduleclass TEXT,serviceclass TEXT,direction TEXT);";
			db.execSQL(createQuery9);
			
			// Each row is one stop time within a block. Rows of a block are loaded in file order,
			// so _id order within a block is the order of stops on that trip, and the timetable
			// queries depend on that.
			String createQuery11="CREATE TABLE routescheduledetails" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,routetitle TEXT,scheduleclass TEXT,serviceclass TEXT,direction TEXT,blockid integer,stoptag TEXT,epochtime TEXT,texttime TEXT);";
			db.execSQL(createQuery11);
			
			String createQuery13="CREATE TABLE routepath" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,pathname TEXT,lat FLOAT,lon FLOAT);";
			db.execSQL(createQuery13);
			
			// The proximityalert table stores only a stop name; insertProximityAlertRow and
			// deleteProximityAlert write to it, and getmaxidProximityAlert reads its highest id.
			String createQuery15="CREATE TABLE proximityalert" + "(_id integer primary key autoincrement,"
				+ "stopname TEXT);";
			db.execSQL(createQuery15);	
			
			String createQuery16="CREATE TABLE favoritelocation" + "(_id integer primary key autoincrement,"
				+ "stopname TEXT,latitude float,longitude float,stoptag TEXT,stopid TEXT);";
			db.execSQL(createQuery16);	
			
			// Positions are stored per route, and loggedtime is a float, so
			// getaggVehicleTrackingData's MAX(loggedtime) compares numbers.
			String createQuery17="CREATE TABLE vehicletracking" + "(_id integer primary key autoincrement,"
				+ "vehicleid TEXT,routetag TEXT,latitude float,longitude float,secssincereport float,predictable TEXT,heading float,speedkmhr float," +
				"loggedtime float);";
			db.execSQL(createQuery17);	
			
			// epochtime is an integer column, and insertPredictions stores a long in it.
			String createQuery18="CREATE TABLE predictions" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,stoptitle TEXT,directiontitle TEXT," +
				"isdeparture TEXT,epochtime integer,blockid TEXT,routename TEXT);";
			db.execSQL(createQuery18);	
			
			String createQuery19="CREATE TABLE messages" + "(_id integer primary key autoincrement,"
				+ "routetag TEXT,stoptitle TEXT,message TEXT);";
			db.execSQL(createQuery19);	
			
			// alerttime and remindertime are long values, and deleteBackloggedReminders compares
			// alerttime with a current time in milliseconds.
			String createQuery20="CREATE TABLE departuresreminder" + "(_id integer primary key autoincrement,"
				+ "agencyname TEXT,routename TEXT,directionname TEXT,stopname TEXT,alerttime LONG,remindertime LONG,vehicleid TEXT,isdeparture TEXT);";
			db.execSQL(createQuery20);
			
			// Joins predictions to routesdirection on routetag and directiontitle, so a prediction
			// with no matching direction row is left out. Grouping keeps one row per route, stop,
			// direction title, route name and direction name. The largest prediction _id becomes
			// that row's _id, and getdistinctpredictionsDirection pages on it.
			String createQuery21="CREATE VIEW vw_pred_direction AS "
				+ "SELECT c.routetag AS routetag,c.stoptitle AS stoptitle," 
				+ "c.directiontitle AS directiontitle,"
				+ "c._id AS _id,c.routename AS routename,c.directionname AS directionname " 
				+ "FROM (SELECT a.routetag,a.routename,a.stoptitle,a.directiontitle,b.directionname,"
				+ "max(a._id) as _id from predictions a,routesdirection b  " 
				+ "where a.routetag = b.routetag and a.directiontitle = b.directiontitle " 
				+ "group by a.routetag,a.stoptitle,a.directiontitle,a.routename,b.directionname) c " 
				+ "order by c._id;";
			db.execSQL(createQuery21);	
			
			// Scratch table for stops with a computed distance and bearing. order_id stays null
			// until updateStopsLocator sets it.
			String createQuery24="CREATE TABLE glb_tmp_stops_locator" + "(_id integer primary key autoincrement,"
				+ "stoptag TEXT,stoptitle TEXT,stoplat FLOAT,stoplon FLOAT,stopid TEXT,distance DOUBLE,distancetext TEXT,bearing TEXT,order_id integer);";
			db.execSQL(createQuery24);	
			
			// tmp_trip_path_store and trip_path_store have the same step columns except drivetype.
			// Each row is one step of a trip keyed by source, destination and datetime.
			String createQuery34="CREATE TABLE tmp_trip_path_store" + "(_id integer primary key autoincrement,"
				+ "source TEXT,destination TEXT,narrative TEXT,time integer,distance float," +
				"turntype integer,travelmode TEXT,vehicletype TEXT,datetime TEXT);";
			db.execSQL(createQuery34);
			
			String createQuery35="CREATE TABLE trip_path_store" + "(_id integer primary key autoincrement,"
				+ "source TEXT,destination TEXT,narrative TEXT,time integer,distance float," +
				"turntype integer,drivetype TEXT,datetime TEXT,travelmode TEXT,vehicletype TEXT);";
			db.execSQL(createQuery35);
			
			// Path points for trips: tmp_ rows are working data, and the plain table keeps trips
			// under source, destination and datetime.
			String createQuery39="CREATE TABLE tmp_trip_pathpoint_store" + "(_id integer primary key autoincrement,"
				+ "source TEXT,destination TEXT,datetime TEXT,lat FLOAT,lon FLOAT);";
			db.execSQL(createQuery39);
			
			String createQuery40="CREATE TABLE trip_pathpoint_store" + "(_id integer primary key autoincrement,"
				+ "source TEXT,destination TEXT,datetime TEXT,lat FLOAT,lon FLOAT);";
			db.execSQL(createQuery40);
			
			// phone is declared INTEGER, but the loader puts text into it; SQLite's integer
			// affinity stores numeric-looking text as a number and anything else as text.
			String createQuery43="CREATE TABLE places" + "(_id integer primary key autoincrement,"
				+ "title TEXT,lat FLOAT,lon FLOAT,type TEXT,placeaddress TEXT,phone INTEGER,img_url TEXT,closeststoptag TEXT);";
			db.execSQL(createQuery43);
			
			// MODE_PRIVATE replaces any existing file of the same name. A failed write is only
			// logged and does not stop creation.
			String FILENAME = "tables_created";
			String string = "tables_created";
			FileOutputStream fos;
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//START: standing data creation
			
			Resources res = ctx.getResources();
			
			// Every raw file starts with a header line. Every later line holds pipe-separated
			// fields in the order of the table's columns, and the last field runs to the end of
			// the line.
			InputStream ins = res.openRawResource(R.raw.routesonly);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 8192);
			// x counts the lines read; only lines with x > 1 are parsed, which skips the header.
			int x = 1;

		    // The loop sits inside this try, so a malformed line stops the load of this file at
		    // that line. Rows inserted before it stay, and onCreate goes on to the next file.
		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		int fourthpipepos = line.indexOf("|",thirdpipepos+1);
		        		int fifthpipepos = line.indexOf("|",fourthpipepos+1);
		        		int sixthpipepos = line.indexOf("|",fifthpipepos+1);		        		
		        		int seventhpipepos = line.indexOf("|",sixthpipepos+1);
		        		
		        		// In the example, substring(0,1) is 5, substring(2,6) is Five, and the
		        		// last field, substring(23), is 4.0.
		        		String stag = line.substring(0, firstpipepos);
		        		String stitle = line.substring(firstpipepos+1, secondpipepos);
		        		String scolor = line.substring(secondpipepos+1, thirdpipepos);
		        		String soppositecolor = line.substring(thirdpipepos+1, fourthpipepos);		
		        		// parseFloat throws on a non-numeric field, which ends this file's load
		        		// through the outer catch.
		        		Float slatmin = Float.parseFloat(line.substring(fourthpipepos+1, fifthpipepos));
		        		Float slatmax = Float.parseFloat(line.substring(fifthpipepos+1, sixthpipepos));
		        		Float slonmin = Float.parseFloat(line.substring(sixthpipepos+1,seventhpipepos));
		        		Float slonmax = Float.parseFloat(line.substring(seventhpipepos+1));
		        			        		
		        		// insert reports failures by returning -1 rather than throwing, so a
		        		// rejected row is skipped silently and the loop keeps going.
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("routetag",  stag);
						newdata.put("routetitle",  stitle);
						newdata.put("color",  scolor);
						newdata.put("oppositecolor",  soppositecolor);
						newdata.put("latmin", slatmin);
						newdata.put("latmax", slatmax);
						newdata.put("lonmin", slonmin);
						newdata.put("lonmax", slonmax);						
						
						try{
						    db.insert("routesonly", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			// The marker for this stage is written even if the load stopped early, so it records
			// that the stage was reached, not that every row loaded.
			FILENAME = "routesonly_created";
			string = "routesonly_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// routesdirection lines have four fields: routetag, directiontag, directiontitle and
			// directionname.
			ins = res.openRawResource(R.raw.routesdirection);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		
		        		String sroutetag = line.substring(0, firstpipepos);
		        		String sdirectiontag = line.substring(firstpipepos+1, secondpipepos);
		        		String sdirectiontitle = line.substring(secondpipepos+1, thirdpipepos);		        		
		        		// directionname takes everything after the third pipe, so an extra pipe in
		        		// that field ends up in the value.
		        		String sdirectionname = line.substring(thirdpipepos+1);
		        			        		
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("routetag",  sroutetag);
						newdata.put("directiontag",  sdirectiontag);
						newdata.put("directiontitle",  sdirectiontitle);
						newdata.put("directionname",  sdirectionname);					
						
						try{
						    db.insert("routesdirection", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "routesdirection_created";
			string = "routesdirection_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// routesdirectionstop lines have three fields: routetag, directiontag and stoptag.
			ins = res.openRawResource(R.raw.routesdirectionstop);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		
		        		String sroutetag = line.substring(0, firstpipepos);
		        		String sdirectiontag = line.substring(firstpipepos+1, secondpipepos);
		        		String sstoptag = line.substring(secondpipepos+1);		        		
		        		
		        			        		
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("routetag",  sroutetag);
						newdata.put("directiontag",  sdirectiontag);
						newdata.put("stoptag",  sstoptag);					
						
						try{
						    db.insert("routesdirectionstop", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "routesdirectionstop_created";
			string = "routesdirectionstop_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// stopsonly lines have five fields: stoptag, stoptitle, latitude, longitude and
			// stopid. The two coordinates must parse as floats.
			ins = res.openRawResource(R.raw.stopsonly);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		int fourthpipepos = line.indexOf("|",thirdpipepos+1);
		        		
		        		String sstoptag = line.substring(0, firstpipepos);
		        		String sstoptitle = line.substring(firstpipepos+1, secondpipepos);		        		
		        		Float sstoplat = Float.parseFloat(line.substring(secondpipepos+1, thirdpipepos));
		        		Float sstoplon = Float.parseFloat(line.substring(thirdpipepos+1, fourthpipepos));
		        		String sstopid = line.substring(fourthpipepos+1);		
		        			        		
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("stoptag",  sstoptag);
						newdata.put("stoptitle",  sstoptitle);
						newdata.put("stoplat",  sstoplat);
						newdata.put("stoplon",  sstoplon);
						newdata.put("stopid",  sstopid);					
						
						try{
						    db.insert("stopsonly", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "stopsonly_created";
			string = "stopsonly_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// routeschedule lines have five text fields: routetag, routetitle, schedule class,
			// service class and direction.
			ins = res.openRawResource(R.raw.routeschedule);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		int fourthpipepos = line.indexOf("|",thirdpipepos+1);
		        		
		        		String sroutetag = line.substring(0, firstpipepos);
		        		String sroutetitle = line.substring(firstpipepos+1, secondpipepos);		        		
		        		String sscheduleclass = line.substring(secondpipepos+1, thirdpipepos);
		        		String sserviceclass = line.substring(thirdpipepos+1, fourthpipepos);
		        		String sdirection = line.substring(fourthpipepos+1);		
		        			        		
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("routetag",  sroutetag);
						newdata.put("routetitle",  sroutetitle);
						newdata.put("scheduleclass",  sscheduleclass);
						newdata.put("serviceclass",  sserviceclass);
						newdata.put("direction",  sdirection);					
						
						try{
						    db.insert("routeschedule", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "routeschedule_created";
			string = "routeschedule_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// routescheduledetails lines have nine fields. blockid must parse as an int, and
			// epochtime is kept as text.
			ins = res.openRawResource(R.raw.routescheduledetails);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		int fourthpipepos = line.indexOf("|",thirdpipepos+1);
		        		int fifthpipepos = line.indexOf("|",fourthpipepos+1);
		        		int sixthpipepos = line.indexOf("|",fifthpipepos+1);
		        		int seventhpipepos = line.indexOf("|",sixthpipepos+1);
		        		int eightpipepos = line.indexOf("|",seventhpipepos+1);
		        		
		        		String sroutetag = line.substring(0, firstpipepos);
		        		String sroutetitle = line.substring(firstpipepos+1, secondpipepos);		        		
		        		String sscheduleclass = line.substring(secondpipepos+1, thirdpipepos);
		        		String sserviceclass = line.substring(thirdpipepos+1, fourthpipepos);
		        		String sdirection = line.substring(fourthpipepos+1, fifthpipepos);		
		        		// A non-integer block id throws here and ends the schedule-details load at
		        		// this line.
		        		int sblockid = Integer.parseInt(line.substring(fifthpipepos+1, sixthpipepos));
		        		String sstoptag = line.substring(sixthpipepos+1, seventhpipepos);
		        		String sepochtime = line.substring(seventhpipepos+1, eightpipepos);
		        		String stexttime = line.substring(eightpipepos+1);
		        			        		
		        		ContentValues newdata = new ContentValues();
						
						newdata.put("routetag",  sroutetag);
						newdata.put("routetitle",  sroutetitle);
						newdata.put("scheduleclass",  sscheduleclass);
						newdata.put("serviceclass",  sserviceclass);
						newdata.put("direction",  sdirection);	
						newdata.put("blockid",  sblockid);
						newdata.put("stoptag",  sstoptag);				
						newdata.put("epochtime",  sepochtime);
						newdata.put("texttime",  stexttime);
						
						try{
						    db.insert("routescheduledetails", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "routescheduledetails_created";
			string = "routescheduledetails_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			// routepath lines have four fields: routetag, pathname, lat and lon. Points keep file
			// order through _id, which getRoutePathData returns in.
			ins = res.openRawResource(R.raw.routepath);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		
		        		String sroutetag = line.substring(0, firstpipepos);
		        		String spathname = line.substring(firstpipepos+1, secondpipepos);		        		
		        		Float slat = Float.parseFloat(line.substring(secondpipepos+1, thirdpipepos));
		        		Float slon = Float.parseFloat(line.substring(thirdpipepos+1));
		        		
		        		ContentValues newdata = new ContentValues();			
						
						newdata.put("routetag",  sroutetag);
						newdata.put("pathname",  spathname);
						newdata.put("lat",  slat);
						newdata.put("lon",  slon);					
						
						try{
						    db.insert("routepath", null, newdata);
						}catch(Exception e){
							
						}
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "routepath_created";
			string = "routepath_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// places lines have eight fields: title, lat, lon, type, address, phone, image url and
			// closest stop tag.
			ins = res.openRawResource(R.raw.places);
			reader = new BufferedReader(new InputStreamReader(ins), 8192);

			x = 1;

		    try {
		        for(String line; (line = reader.readLine()) != null; )
		        {
		            // Process line
		        	if (x>1)
		        	{
		        		int firstpipepos = line.indexOf("|",0);
		        		int secondpipepos = line.indexOf("|",firstpipepos+1);		        		
		        		int thirdpipepos = line.indexOf("|",secondpipepos+1);
		        		int fourthpipepos = line.indexOf("|",thirdpipepos+1);
		        		int fifthpipepos = line.indexOf("|",fourthpipepos+1);		        		
		        		int sixthpipepos = line.indexOf("|",fifthpipepos+1);
		        		int seventhpipepos = line.indexOf("|",sixthpipepos+1);
		        		
		        		String stitle = line.substring(0, firstpipepos);
		        		float slat = Float.parseFloat(line.substring(firstpipepos+1, secondpipepos));		        		
		        		float slon = Float.parseFloat(line.substring(secondpipepos+1, thirdpipepos));
		        		String stype = line.substring(thirdpipepos+1, fourthpipepos);
		        		String splaceaddress = line.substring(fourthpipepos+1, fifthpipepos);
		        		String sphone = line.substring(fifthpipepos+1, sixthpipepos);
		        		String simg_url = line.substring(sixthpipepos+1, seventhpipepos);
		        		String scloseststoptag = line.substring(seventhpipepos+1);
		        		
		        		
		        		ContentValues newdata = new ContentValues();			
						
						newdata.put("title",  stitle);
						newdata.put("lat",  slat);
						newdata.put("lon",  slon);
						newdata.put("type",  stype);
						newdata.put("placeaddress",  splaceaddress);
						newdata.put("phone",  sphone);
						newdata.put("img_url",  simg_url);
						newdata.put("closeststoptag",  scloseststoptag);
												
						try{
						    db.insert("places", null, newdata);
						}catch(Exception e){
													
						}
						
		        	}
		        	x = x + 1;		            
		        }
		        reader.close();
		    } catch(Exception e) {
		        // Error occurred when reading the raw file.
		    }
			
			FILENAME = "places_created";
			string = "places_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			//END: Standing data creation
			
			
			//Create index
			String createQuery2="CREATE INDEX rtidx ON routesonly"
				+ "(routetag);";
			db.execSQL(createQuery2);
			
			String createQuery4="CREATE INDEX rdidx ON routesdirection"
				+ "(routetag,directiontag);";
			db.execSQL(createQuery4);
			
			String createQuery6="CREATE INDEX rdsidx ON routesdirectionstop"
				+ "(routetag,directiontag,stoptag);";
			db.execSQL(createQuery6);
			
			String createQuery8="CREATE INDEX stopidx ON stopsonly"
				+ "(stoptag);";
			db.execSQL(createQuery8);
			
			String createQuery10="CREATE INDEX rschedidx ON routeschedule"
				+ "(routetag);";
			db.execSQL(createQuery10);
			
			String createQuery12="CREATE INDEX rscheddetidx ON routescheduledetails"
				+ "(routetag,scheduleclass,serviceclass,direction);";
			db.execSQL(createQuery12);
			
			String createQuery14="CREATE INDEX rpathidx ON routepath"
				+ "(routetag,pathname);";
			db.execSQL(createQuery14);
			
			// getStopLocatorData sorts by distance, which is the column this index covers.
			String createQuery26="CREATE INDEX rglbstopdistidx ON glb_tmp_stops_locator"
				+ "(distance);";
			db.execSQL(createQuery26);	
			
			String createQuery36="CREATE INDEX trip_path_idx ON trip_path_store"
				+ "(source,destination);";
			db.execSQL(createQuery36);	
			
			String createQuery41="CREATE INDEX trip_pathpoint_idx ON trip_pathpoint_store"
				+ "(source,destination,datetime);";
			db.execSQL(createQuery41);	
			
			String createQuery42="CREATE INDEX tmp_trip_pathpoint_idx ON tmp_trip_pathpoint_store"
				+ "(source,destination,datetime);";
			db.execSQL(createQuery42);	
			
			String createQuery44="CREATE INDEX places_idx ON places"
				+ "(title,placeaddress);";
			db.execSQL(createQuery44);

			FILENAME = "index_created";
			string = "index_created";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// first_time is written last, so it exists only if onCreate got past every load and
			// index step without an uncaught exception.
			FILENAME = "first_time";
			string = "Application DB populated";
			
			try {
				fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		/**
		 * Any change of version drops every table, the view and the indexes, then calls onCreate
		 * to rebuild and reload. Rows in favoritelocation, departuresreminder, trip_path_store and
		 * the other user-filled tables are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// IF EXISTS lets this list include names that onCreate does not create without failing
			// the upgrade.
			db.execSQL("DROP TABLE IF EXISTS routes");
			db.execSQL("DROP TABLE IF EXISTS proximityalert");
			db.execSQL("DROP TABLE IF EXISTS favoritelocation");
			db.execSQL("DROP TABLE IF EXISTS routedetailheader");
			db.execSQL("DROP TABLE IF EXISTS routedetailschedule");
			db.execSQL("DROP TABLE IF EXISTS vehicletracking");
			db.execSQL("DROP TABLE IF EXISTS routeconfigheader");
			db.execSQL("DROP TABLE IF EXISTS routeconfigdetail");	
			db.execSQL("DROP TABLE IF EXISTS predictions");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS departuresreminder");
			db.execSQL("DROP TABLE IF EXISTS routepathdetails");	
			db.execSQL("DROP VIEW IF EXISTS vw_pred_direction");
			db.execSQL("DROP TABLE IF EXISTS routedirectionmix");
			
			db.execSQL("DROP TABLE IF EXISTS routesonly");
			db.execSQL("DROP TABLE IF EXISTS routesdirection");
			db.execSQL("DROP TABLE IF EXISTS routesdirectionstop");
			db.execSQL("DROP TABLE IF EXISTS stopsonly");
			db.execSQL("DROP TABLE IF EXISTS routeschedule");
			db.execSQL("DROP TABLE IF EXISTS routescheduledetails");
			db.execSQL("DROP TABLE IF EXISTS routepath");
			db.execSQL("DROP TABLE IF EXISTS glb_tmp_stops_locator");
			db.execSQL("DROP TABLE IF EXISTS tmp_trip_path_store");
			db.execSQL("DROP TABLE IF EXISTS trip_path_store");
			db.execSQL("DROP TABLE IF EXISTS tmp_trip_pathpoint_store");
			db.execSQL("DROP TABLE IF EXISTS trip_pathpoint_store");
			db.execSQL("DROP TABLE IF EXISTS places");
					
			db.execSQL("DROP INDEX IF EXISTS rtidx");
			db.execSQL("DROP INDEX IF EXISTS rdidx");
			db.execSQL("DROP INDEX IF EXISTS rdsidx");
			db.execSQL("DROP INDEX IF EXISTS stopidx");
			db.execSQL("DROP INDEX IF EXISTS rschedidx");
			db.execSQL("DROP INDEX IF EXISTS rscheddetidx");
			db.execSQL("DROP INDEX IF EXISTS rpathidx");
			db.execSQL("DROP INDEX IF EXISTS rglbstopdistidx");
			db.execSQL("DROP INDEX IF EXISTS trip_path_idx");
			db.execSQL("DROP INDEX IF EXISTS trip_pathpoint_idx");
			db.execSQL("DROP INDEX IF EXISTS tmp_trip_pathpoint_idx");
			db.execSQL("DROP INDEX IF EXISTS places_idx");				
			
			
			// onCreate runs again on the same db, so the marker files are rewritten and the
			// standing data is reloaded from the raw resources.
			onCreate(db);
			
		}
		
	}//DatabaseOpenHelper class ends
	
	/**
	 * Public, so other code can reach the helper directly; open() is the only method here that
	 * uses it.
	 */
	public DatabaseOpenHelper databaseOpenHelper;
    private static final String DATABASE_NAME = "SFMuniTransitServicePro.db";
    /**
     * Null until the first open(). close() closes it but keeps the reference, so queries need
     * another open() after any method that closes it.
     */
    private SQLiteDatabase database;
    final Context ctx; 
    /**
     * A static String used only as a monitor. Every write method in every instance synchronizes on
     * this one object.
     */
    public static String Lock = "dblock";

    /**
     * Version 6 is passed to the helper. Raising it makes the next open run onUpgrade, which
     * rebuilds and reloads the whole database.
     */
    public SFMuniTransitDbUtilities(Context context) {//Initialize database when class constructor is called
        ctx = context;
        databaseOpenHelper = new DatabaseOpenHelper(context, 
                DATABASE_NAME, null, 6);
    } 
    
    /**
     * The first call on a device creates the file and runs onCreate, including every raw-file
     * load, before it returns.
     */
    public void open() throws SQLException {//Open database
        database = databaseOpenHelper.getWritableDatabase();        
    }
    
    /**
     * Does nothing before the first open(). After it, every read method fails until open() is
     * called again.
     */
    public void close() {//Close database
        if (database != null)
            database.close();
    } 
    
    /**
     * Both BETWEENs are inclusive, and the floats are turned into text with Float.toString. For
     * example, latmin 37.7 and latmax 37.8 keep places whose lat is in [37.7, 37.8] and whose type
     * equals ptype exactly.
     */
    public Cursor RetRadPlaces(float latmax,float latmin,float lonmax,float lonmin,
    		String ptype){

		String myQuery = "";
	
		myQuery = "select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where lat between " + latmin + " and " +
				latmax + " and lon between " + lonmin + " and " + lonmax + " and type='" + ptype + "' order by _id";
		
		return database.rawQuery(myQuery, null);
    }
    
    /**
     * MAX over an empty table still returns one row, with a null value.
     */
    public Cursor getmaxidProximityAlert() {
		//retrieve max proximityalert id
		return database.rawQuery("SELECT MAX(_id) from proximityalert", null);
	}

  	//proximityalerts handling
	
	public void insertProximityAlertRow(String pstopname)
	{
		synchronized(Lock){
			ContentValues newalert = new ContentValues();
			newalert.put("stopname", pstopname);
			open();
			try{			
				database.insert("proximityalert", null, newalert); 
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	/**
	 * An id that matches no row deletes nothing. Errors are swallowed without logging.
	 */
	public void deleteProximityAlert(int pid)
	{
		synchronized(Lock){
			open();
			try{
				database.delete("proximityalert", "_id = " + pid, null);
			}catch(Exception e){							
				
			}
			close();
		}
	}
	
	//favorite locations
	
	public Cursor getFavoriteLocation(int pid) {
		
		// Pages through favourites: pass 0 for the first page, then the last _id seen.
		// AUTOINCREMENT ids start at 1, so 0 returns every row.
		return database.query("favoritelocation", new String[] {			
				"_id", "stopname","latitude","longitude","stoptag","stopid" }, " _id > " + pid, null, null, null,
				"_id"); 
		
	}
	
	public Cursor getFavoriteLocationByName(String pstopname, int pid) {
		
		// Doubling single quotes keeps an apostrophe in the name inside the string literal. LIKE
		// with % on both sides matches substrings, case-insensitively for ASCII, and % or _ typed
		// in the name act as wildcards.
		return database.query("favoritelocation", new String[] {			
				"_id", "stopname","latitude","longitude","stoptag","stopid" }, " _id > " + pid + " and stopname LIKE '%" + pstopname.replace("'","''") + "%'", null, null, null,
				"_id"); 
		
	}
	
	public Cursor getCountFavoriteLocation() {
		
		// Returns one row with the total number of favourites, 0 when the table is empty.
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation", null);
	}
	
	public Cursor getCountFavoriteLocationByName(String pstopname) {
		
		// Uses = rather than LIKE, so this counts exact, case-sensitive name matches only.
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation where stopname = '" + pstopname.replace("'","''") + "'", null);
	}
	
	public void deleteFavoriteLocation(int pid)
	{
		synchronized(Lock){
			open();
			try
			{
				// pid 0 clears every favourite; any other value deletes at most that one row.
				if (pid==0)
					database.delete("favoritelocation", null, null);
				else 
					database.delete("favoritelocation", "_id = " + pid, null);
					
			}
			catch(Exception e){							
				
			}
			close();
		}
	}
	
	public void insertFavoriteLocation(String pstopname, float plat, float plon, String pstoptag, String pstopid)
	{
		synchronized(Lock){
			ContentValues newfav = new ContentValues();
			newfav.put("stopname", pstopname);
			newfav.put("latitude", plat);
			newfav.put("longitude", plon);
			newfav.put("stoptag", pstoptag);
			newfav.put("stopid", pstopid);
			open();
			try{			
				database.insert("favoritelocation", null, newfav); 
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	//Data Retrieval
	
	public Cursor getroutesData(int pid,String proutename) {	
		// A null or empty name returns all routes after pid. Otherwise it keeps routes whose title
		// contains the name.
		if (proutename == null || proutename.equalsIgnoreCase(""))
			return database.query("routesonly", new String[] {
					"routetitle", "routetag", "_id" }, " _id > " + pid, null, null, null,
					"_id");
		else
			return database.query("routesonly", new String[] {
					"routetitle", "routetag", "_id" }, " _id > " + pid + " and routetitle like '%" + proutename.replace("'","''") + "%'", null, null, null,
					"_id");
	}
	
	public Cursor getroutesCount() {
		return database.rawQuery("SELECT COUNT(_id) from routesonly", null);
	}
	
	public Cursor getrouteColor(String proutetag) {
		// Can return zero rows for an unknown tag, or several rows if a tag was loaded more than
		// once.
		return database.rawQuery("SELECT color from routesonly where routetag='" + proutetag.replace("'","''") + "'", null);
	}
	
	public Cursor getroutesheaderData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {		
		// The subquery counts rows per blockid for this route, direction and classes and keeps the
		// block with the most rows. Ties go to whichever block SQLite returns first. For example,
		// with block 101 at 20 rows and block 102 at 18, the stops of 101 come back in _id order.
		// The inner join drops any stop missing from stopsonly.
		return database.rawQuery("select a.routetitle routename,a.routetag routetag,a.direction direction," +
				"a.serviceclass serviceclass,a.scheduleclass scheduleclass,a.stoptag stoptag,b.stoptitle stopname," +
				"a._id _id" +
				" from routescheduledetails a,stopsonly b where a.stoptag = b.stoptag and a.routetag = '" + proutetag.replace("'","''") + "' and " +
				"a.direction='" + pdirection.replace("'","''") + "' and a.serviceclass='" + pserviceclass.replace("'","''") + "' and a.scheduleclass='" + pscheduleclass.replace("'","''") + "' and a.blockid = " +
				"(select g.blockid from (select blockid,count(*) blockrow from routescheduledetails " +
				" where routetag = '" + proutetag.replace("'","''") + "' and direction='" + pdirection.replace("'","''") + "' " +
				"and serviceclass='" + pserviceclass.replace("'","''") + "' and scheduleclass='" + pscheduleclass.replace("'","''") + "' " +
				"group by blockid) g " +
				"order by g.blockrow desc LIMIT 1) " +
				"order by a._id", null);
	}
	
	public Cursor getroutesheaderCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
		// Counts distinct stops across all blocks, so it can be larger than the number of rows
		// getroutesheaderData returns for the busiest single block.
		return database.rawQuery("SELECT COUNT(distinct stoptag) from routescheduledetails" +		
				" where routetag = '" + proutetag.replace("'","''") + "' and direction='" + pdirection.replace("'","''") + "' " +
						"and serviceclass='" + pserviceclass.replace("'","''") + "' and scheduleclass='" + pscheduleclass.replace("'","''") + "'", null);
	}
	
	/**
	 * All four filter strings must be non-null, because replace is called on each of them.
	 */
	public Cursor getroutesscheduleData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
		//ordering by blockid will create a consistent dataset whose blocks can be extracted	
		return database.rawQuery("select routetitle routename,routetag,direction,serviceclass,scheduleclass,stoptag,epochtime,texttime,blockid,_id from routescheduledetails " +
				"where routetag = '" + proutetag.replace("'","''") + "' " +
				"and direction='" + pdirection.replace("'","''") + "' and serviceclass='" + pserviceclass.replace("'","''") + "' and scheduleclass = '" + pscheduleclass.replace("'","''") + "'" + 
				" order by blockid,_id", null);
	}
	
	public Cursor getroutesschedulerowCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
		// Gives how many blocks the getroutesscheduleData cursor contains, using the same filter.
		return database.rawQuery("SELECT COUNT(distinct blockid) from routescheduledetails" +		
				" where routetag = '" + proutetag.replace("'","''") + "' and direction='" + pdirection.replace("'","''") + "' " +
				"and serviceclass='" + pserviceclass.replace("'","''") + "' and scheduleclass = '" + pscheduleclass.replace("'","''") + "'", null);
	}
	
	public Cursor getroutesscheduleDirection(String proutetag) {
		// The distinct values and the count from the matching ...Count method use the same WHERE
		// clause, so the count equals the row count of this cursor.
		return database.rawQuery("SELECT distinct direction from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	public Cursor getroutesscheduleDirectionCount(String proutetag) {
		return database.rawQuery("SELECT COUNT(distinct direction) from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	public Cursor getroutesscheduleServiceClass(String proutetag) {
		return database.rawQuery("SELECT distinct serviceclass from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	public Cursor getroutesscheduleServiceClassCount(String proutetag) {
		return database.rawQuery("SELECT COUNT(distinct serviceclass) from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	public Cursor getroutesscheduleClass(String proutetag) {
		return database.rawQuery("SELECT distinct scheduleclass from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	public Cursor getroutesscheduleClassCount(String proutetag) {
		return database.rawQuery("SELECT COUNT(distinct scheduleclass) from routeschedule" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);	//distinct for consistency
	}
	
	/**
	 * Rows come back in insertion order for the route; nothing else filters them.
	 */
	public Cursor getvehicleTrackingData(String proutetag) {
		return database.query("vehicletracking", new String[] {
				"vehicleid", "routetag", "latitude", "longitude", "secssincereport",
				"predictable", "heading", "speedkmhr", "loggedtime","_id" }, "routetag = '" + proutetag.replace("'","''") + "'", null, null, null,
						"_id");
	}
	
	public Cursor getaggVehicleTrackingData(String proutetag) {
		// For a route with no rows this returns a count of 0 and a null maximum.
		return database.rawQuery("SELECT COUNT(*),MAX(loggedtime) from vehicletracking" +		
				" where routetag = '" + proutetag.replace("'","''") + "'", null);
	}
	
	/**
	 * Clears positions for every route, not just one.
	 */
	public void deletevehicleTracking()
	{
		synchronized(Lock){
			open();
			try{
				database.delete("vehicletracking", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertvehicleTracking(String pvehicleid,String proutetag, float platitude,float plongitude,float psecssincereport,String ppredictable,
			float pheading, float pspeedkmhr, float ploggedtime)
	{
		// Opens and closes around the insert, so each stored vehicle costs one open/close cycle
		// under the lock.
		synchronized(Lock){
			ContentValues newvehicle = new ContentValues();
			newvehicle.put("vehicleid", pvehicleid);
			newvehicle.put("routetag", proutetag);
			newvehicle.put("latitude", platitude);
			newvehicle.put("longitude", plongitude);
			newvehicle.put("secssincereport", psecssincereport);
			newvehicle.put("predictable", ppredictable);
			newvehicle.put("heading", pheading);
			newvehicle.put("speedkmhr", pspeedkmhr);
			newvehicle.put("loggedtime", ploggedtime);
			
			open();
			try{			
				database.insert("vehicletracking", null, newvehicle);  
			}catch(Exception e){
				e.printStackTrace();
			}
			
			close();
		}
	}
	
	public Cursor getrouteConfigHeader(String proutetag,String pstoptag) {
		// Grouping merges a stop that appears in several directions of the route into one row,
		// with the largest routesdirectionstop _id. There is no ORDER BY, so the row order is
		// whatever SQLite produces. A non-empty pstoptag narrows the result to that stop.
		if (pstoptag == null || pstoptag.equalsIgnoreCase(""))
			return database.rawQuery("select a.routetag routetag,b.stoptitle stoptitle,a.stoptag stoptag,b.stopid stopid," +
				"b.stoplat latitude,b.stoplon longitude,max(a._id) _id" +
				" from routesdirectionstop a,stopsonly b where b.stoptag = a.stoptag and a.routetag = '" + proutetag.replace("'","''") + "'" +
				" group by a.routetag,b.stoptitle,a.stoptag,b.stopid,b.stoplat,b.stoplon", null);
		else
			return database.rawQuery("select a.routetag routetag,b.stoptitle stoptitle,a.stoptag stoptag,b.stopid stopid," +
					"b.stoplat latitude,b.stoplon longitude,max(a._id) _id" +
					" from routesdirectionstop a,stopsonly b where b.stoptag = a.stoptag and a.routetag = '" + proutetag.replace("'","''") + "'" +					
					" and a.stoptag='" + pstoptag.replace("'","''") + "'" + 
					" group by a.routetag,b.stoptitle,a.stoptag,b.stopid,b.stoplat,b.stoplon", null);
	}
	
	/**
	 * pdirection and pdirectiontag must be non-null, because replace is called on them. Both the
	 * direction title and the direction tag must match, and paging uses routesdirectionstop _id,
	 * so the result lists the stops of one direction in load order.
	 */
	public Cursor getrouteConfigDetail(String proutetag,String pdirection,int pid,String pstoptitle,String pdirectiontag) {
		//join both original data tables and final tables to get geolocation (lat/lon) data
		        
		if (pstoptitle == null || pstoptitle.equalsIgnoreCase(""))
		return database.rawQuery("SELECT b._id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid," +
				"a.stoplat latitude,a.stoplon longitude" +
				" from routesdirectionstop b,stopsonly a,routesdirection c" +
				" where c.routetag = b.routetag and c.directiontag = b.directiontag and " +
				" a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'" +
				" and c.directiontitle='" + pdirection.replace("'","''") + "' and c.directiontag = '" + pdirectiontag.replace("'","''") + "'" + 
				" and b._id > " + pid + 
				" order by b._id", null);
		else
			return database.rawQuery("SELECT b._id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid," +
					"a.stoplat latitude,a.stoplon longitude" +
					" from routesdirectionstop b,stopsonly a,routesdirection c" +
					" where c.routetag = b.routetag and c.directiontag = b.directiontag and " +
					" a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'" +
					" and c.directiontitle='" + pdirection.replace("'","''") + "' and c.directiontag ='" + pdirectiontag.replace("'","''") + "'" + 
					" and b._id > " + pid +
					" and a.stoptitle like '%" + pstoptitle.replace("'","''") + "%'" +
					" order by b._id", null);
	}
	
	/**
	 * Rows whose order_id is still null never pass order_id > pid, so only stops that
	 * updateStopsLocator has ranked are returned.
	 */
	public Cursor getrouteConfigDetailglb(String proutetag,String pdirection,int pid,String pstoptitle,String pdirectiontag) {
		//get stops from the table for which distances have been computed (glb)        
				if (proutetag== null || proutetag.equalsIgnoreCase("") || pdirection== null || pdirection.equalsIgnoreCase(""))
				{
					// With no route or direction, the query reads the locator table alone. The
					// null routetag and directiontitle columns keep the column layout the same as
					// in the joined branch.
					if (pstoptitle == null || pstoptitle.equalsIgnoreCase(""))
						return database.rawQuery("SELECT a.order_id,null routetag,null directiontitle,a.stoptag," +
								"a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing" +
								" from glb_tmp_stops_locator a" +								
								" where  a.order_id > " + pid + 
								" order by a.order_id", null);						
					else
						return database.rawQuery("SELECT a.order_id,null routetag,null directiontitle,a.stoptag," +
								"a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing" +
								" from glb_tmp_stops_locator a" +								
								" where  a.order_id > " + pid + 
								" and a.stoptitle like '%" + pstoptitle.replace("'","''") + "%'" +
								" order by a.order_id", null);
				}
				else
				{
					// In this branch, pdirectiontag must be non-null. The join limits ranked stops
					// to those on the given route direction, and they still come back in order_id
					// order.
					if (pstoptitle == null || pstoptitle.equalsIgnoreCase(""))
						return database.rawQuery("SELECT a.order_id,b.routetag,c.directiontitle,b.stoptag," +
								"a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing" +
								" from routesdirectionstop b,glb_tmp_stops_locator a,routesdirection c" +
								" where c.routetag = b.routetag and c.directiontag = b.directiontag and " +
								" a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'" +
								" and c.directiontitle='" + pdirection.replace("'","''") + "' and c.directiontag='" + pdirectiontag.replace("'","''") + "'" +
								" and a.order_id > " + pid + 
								" order by a.order_id", null);
					else
						return database.rawQuery("SELECT a.order_id,b.routetag,c.directiontitle,b.stoptag," +
								"a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing" +
								" from routesdirectionstop b,glb_tmp_stops_locator a,routesdirection c" +
								" where c.routetag = b.routetag and c.directiontag = b.directiontag and " +
								" a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'" +
								" and c.directiontitle='" + pdirection.replace("'","''") + "' and c.directiontag='" + pdirectiontag.replace("'","''") + "'" +
								" and a.order_id > " + pid +
								" and a.stoptitle like '%" + pstoptitle.replace("'","''") + "%'" +
								" order by a.order_id", null);
				}
	}
	
	/**
	 * DISTINCT on title and coordinates collapses a stop shared by several directions into one map
	 * point.
	 */
	public Cursor getrouteConfigDetailMap(String proutetag,String pdirection,String pstoptitle) {
		//join both original data tables and final tables to get geolocation (lat/lon) data
		if (pdirection== null || pdirection.equalsIgnoreCase(""))
		{
			if (pstoptitle == null || pstoptitle.equalsIgnoreCase(""))
			return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude" +			
						" from routesdirectionstop b,stopsonly a where a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'", null);
			else
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude" +			
						" from routesdirectionstop b,stopsonly a where a.stoptag=b.stoptag and b.routetag = '" + proutetag.replace("'","''") + "'" +
						" and a.stoptitle like '%" + pstoptitle.replace("'","''") + "%'", null);
		}
		else
		{
			// A direction is matched by its title only, not by its tag.
			if (pstoptitle == null || pstoptitle.equalsIgnoreCase(""))
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude" +				
					" from routesdirectionstop b,stopsonly a,routesdirection c" +
					" where a.stoptag=b.stoptag and b.routetag = c.routetag and " +
					" b.directiontag = c.directiontag and" +
					" b.routetag = '" + proutetag.replace("'","''") +  "'" + " and c.directiontitle='" + pdirection.replace("'","''") + "'", null);
			else
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude" +				
						" from routesdirectionstop b,stopsonly a,routesdirection c" +
						" where a.stoptag=b.stoptag and b.routetag = c.routetag and " +
						" b.directiontag = c.directiontag and" +
						" b.routetag = '" + proutetag.replace("'","''") +  "'" + " and c.directiontitle='" + pdirection.replace("'","''") + "'" +
						" and a.stoptitle like '%" + pstoptitle.replace("'","''") + "%'", null);
		}	
	}
	
	public Cursor getdistinctrouteConfigDirection(String proutetag,int pid) {
		// Pages through the directions of one route by _id. Pass 0 to start.
		return database.rawQuery("SELECT directiontitle,_id,directionname,directiontag from routesdirection where _id > " + pid + " and routetag='" + proutetag.replace("'","''") + "' order by _id", null);
	}
	
	public void deletePredictions()
	{
		// Clears predictions for all routes. The view reads predictions, so it becomes empty too.
		synchronized(Lock){
			open();
			try{
				database.delete("predictions", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertPredictions(String proutetag,String pdirectiontitle,String pstoptitle,
			String pisdeparture,long pepochtime,String pblockid,String proutename)
	{
		// Each inserted row appears in vw_pred_direction only if a routesdirection row has the
		// same routetag and directiontitle.
		synchronized(Lock){
			ContentValues newprediction = new ContentValues();
			newprediction.put("routetag", proutetag);
			newprediction.put("directiontitle", pdirectiontitle);
			newprediction.put("stoptitle", pstoptitle);
			newprediction.put("isdeparture", pisdeparture);
			newprediction.put("epochtime", pepochtime);
			newprediction.put("blockid", pblockid);
			newprediction.put("routename", proutename);
			
			open();
			try{			
				database.insert("predictions", null, newprediction);  
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getdistinctpredictionsDirection(String proutetag,String pstoptitle,int pid,String pdirectiontitle) {
		// The inner if/else pairs go without braces, and each else belongs to the nearest if. An
		// empty proutetag searches every route at the stop, and pstoptitle must be non-null in all
		// four branches.
		if (proutetag == null || proutetag.equalsIgnoreCase(""))
			if(pdirectiontitle== null || pdirectiontitle.equalsIgnoreCase(""))
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where stoptitle='" + pstoptitle.replace("'","''") + "' and _id > " + pid + " order by _id", null);
			else
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where stoptitle='" + pstoptitle.replace("'","''") + "' and _id > " + pid + " and directiontitle like '%" + pdirectiontitle.replace("'","''") + "%' order by _id", null);
		else
			if(pdirectiontitle== null || pdirectiontitle.equalsIgnoreCase(""))
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where routetag = '" + proutetag.replace("'","''") + "' and " +
					"stoptitle='" + pstoptitle.replace("'","''") + "' and _id > " + pid + " order by _id", null);
			else
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where routetag = '" + proutetag.replace("'","''") + "' and " +
						"stoptitle='" + pstoptitle.replace("'","''") + "' and _id > " + pid + " and directiontitle like '%" + pdirectiontitle.replace("'","''") + "%' order by _id", null);
	}
	
	public Cursor getpredictionsDetail(String proutetag,String pdirectiontitle,String pstoptitle) {
		// All three filters are exact matches. Rows come back in insertion order.
		return database.query("predictions", new String[] {
				"isdeparture", "epochtime", "blockid","_id" }, "routetag = '" + proutetag.replace("'","''") + "' " +
						"and directiontitle='" + pdirectiontitle.replace("'","''") + "' and stoptitle='" + pstoptitle.replace("'","''") + "'", null, null, null,
						"_id");
	}
	
	public void deleteMessages()
	{
		// Clears messages for every route and stop.
		synchronized(Lock){
			open();
			try{
				database.delete("messages", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertMessages(String proutetag,String pstoptitle,String pmessage)
	{
		synchronized(Lock){
			ContentValues newmessage = new ContentValues();
			newmessage.put("routetag", proutetag);
			newmessage.put("message", pmessage);
			newmessage.put("stoptitle", pstoptitle);
			
			open();
			try{			
				database.insert("messages", null, newmessage); 
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getMessages(String proutetag,String pstoptitle) {
		// Both filters are exact, and proutetag and pstoptitle must be non-null.
		return database.query("messages", new String[] {
				"message", "_id" }, "routetag = '" + proutetag.replace("'","''") + "' " +
						"and stoptitle='" + pstoptitle.replace("'","''") + "'", null, null, null,
						"_id");
	}
	
	public void deleteDeparturesReminderRow(int pid)
	{
		synchronized(Lock){
			open();
			try{
				// Deletes at most one reminder, by its _id.
				database.delete("departuresreminder", "_id = " + pid, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertDeparturesReminderRow(String pagencyname, String proutename,String pdirectionname,String pstopname,long palerttime,long premindertime,String pvehicleid,String pisdeparture)
	{
		synchronized(Lock){
			ContentValues newreminder = new ContentValues();
			newreminder.put("agencyname", pagencyname);
			newreminder.put("routename", proutename);
			newreminder.put("directionname", pdirectionname);
			newreminder.put("alerttime", palerttime);
			newreminder.put("remindertime", premindertime);
			newreminder.put("stopname", pstopname);
			newreminder.put("vehicleid", pvehicleid);
			newreminder.put("isdeparture", pisdeparture);
			
			open();
			try{			
				database.insert("departuresreminder", null, newreminder); 
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getDeparturesReminderData() {
		// Returns every reminder, oldest inserted first.
		return database.query("departuresreminder", new String[] {
				"agencyname", "routename", "directionname", "stopname", "alerttime", "remindertime","_id","vehicleid","isdeparture" }, null, null, null, null,
						"_id");
	}
	
	public Cursor getRoutePathData(String ppathname,String proutetag) {
		// _id order is the order of the points in the raw file, which gives the order for drawing
		// the path.
		return database.query("routepath", new String[] {
				"_id", "pathname", "lat","lon" }, "pathname='" + ppathname.replace("'","''") + "'" +
						" and routetag='" + proutetag.replace("'","''") + "'", null, null, null,
						"_id");
	}
	
	public Cursor getdistinctRoutePath(String proutetag) {
		return database.rawQuery("SELECT distinct pathname from routepath where routetag='" + proutetag.replace("'","''") + "'", null);
	}
	
	/**
	 * A null or empty direction name matches reminders for every direction at that agency, route
	 * and stop.
	 */
	public Cursor getSpecificDeparturesReminderData(String pagencyname, String proutename,String pdirectionname,String pstopname) {
		//Returning departure times for only one direction, stop and route
		
		if (pdirectionname == null || pdirectionname.equalsIgnoreCase(""))
			return database.query("departuresreminder", new String[] {
					"agencyname", "routename", "directionname", "stopname", "alerttime", "remindertime","_id","vehicleid","isdeparture" }, "agencyname='" + pagencyname.replace("'","''") + "'" +
						" and routename='" + proutename.replace("'","''") + "'" +
						" and stopname='" + pstopname.replace("'","''") + "'", null, null, null,
						"_id");
		else
			return database.query("departuresreminder", new String[] {
					"agencyname", "routename", "directionname", "stopname", "alerttime", "remindertime","_id","vehicleid","isdeparture" }, "agencyname='" + pagencyname.replace("'","''") + "'" +
					" and routename='" + proutename.replace("'","''") + "'" +
					" and directionname='" + pdirectionname.replace("'","''") + "'" +
					" and stopname='" + pstopname.replace("'","''") + "'", null, null, null,
					"_id");
	}
	
	public void deleteBackloggedReminders(long pcurrentdateinmillis)
	{
		//deletes all reminders whose time has passed
		
		synchronized(Lock){
			open();
			try{
				// The comparison is strict. With a current time of 1000, a reminder at 999 is
				// deleted and one at exactly 1000 stays.
				database.delete("departuresreminder", "alerttime < " + pcurrentdateinmillis, null);
			}
			catch(Exception e){							
				
			}
			close();
		}
	}
	
	public void deleteStopsLocator()
	{
		// Ids are AUTOINCREMENT, so rows inserted after this delete keep counting up from the
		// highest id ever used instead of starting again at 1.
		synchronized(Lock){
			open();
			try{
				database.delete("glb_tmp_stops_locator", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertStopsLocator(String pstoptag, String pstoptitle, float pstoplat, float pstoplon, String pstopid,double pdistance,String pdistancetext,String pbearing)
	{
		// Unlike the delete methods, this does not open or close the handle, so the caller must
		// have called open() and keep the handle open across a batch of inserts.
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("stoptag", pstoptag);
			newstop.put("stoptitle", pstoptitle);
			newstop.put("stoplat", pstoplat);
			newstop.put("stoplon", pstoplon);
			newstop.put("stopid", pstopid);
			newstop.put("distance", pdistance);
			newstop.put("distancetext", pdistancetext);
			newstop.put("bearing", pbearing);
			
			try{			
				database.insert("glb_tmp_stops_locator", null, newstop); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets one row's rank. It uses the already open handle, like insertStopsLocator.
	 */
	public void updateStopsLocator(int pid, int porder_id)
	{
		synchronized(Lock){
			ContentValues newstop = new ContentValues();			
			newstop.put("order_id", porder_id);
			
			try{			
				database.update("glb_tmp_stops_locator", newstop," _id=" +  pid,null); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sorted by distance ascending, nearest stop first. This is the order that ranks passed to
	 * updateStopsLocator can follow.
	 */
	public Cursor getStopLocatorData() {
		return database.query("glb_tmp_stops_locator", new String[] {
				"_id", "stoptag", "stoptitle", "stoplat","stoplon","stopid","distance","distancetext","bearing","order_id"  }, null, null, null, null,
						"distance");
	}
	
	public Cursor getAllStops() {
		return database.query("stopsonly", new String[] {
				"_id", "stoptag", "stoptitle", "stoplat","stoplon","stopid"  }, null, null, null, null,
						"_id");
	}
	
	public Cursor getSpecificStop(String pstoptag) {		
		// stoptag must be non-null. A tag loaded more than once returns several rows.
		return database.rawQuery("select _id,stoptag,stoptitle,stoplat,stoplon,stopid from stopsonly where stoptag = '" + pstoptag.replace("'","''") + "'", null);
	}
	
	public Cursor getCommonRouteTag(String psourcestoptag, String ptargetstoptag) {		
		// There is no DISTINCT, so a route repeats once for each row that pairs it with the source
		// stop, for example once per direction.
		return database.rawQuery("select routetag from routesdirectionstop " +
				"where stoptag ='" + psourcestoptag.replace("'","''") + "' and routetag in " +
						"(select routetag from routesdirectionstop where stoptag = '" + ptargetstoptag.replace("'","''") + "')", null);
	}
	
	public Cursor getConnectingStop(String pstroute, String pendroute) {		
		// Returns the stops that appear on both routes, each once, as candidate transfer points.
		return database.rawQuery("SELECT distinct b.stoptag AS stoptag,b.stoptitle AS stoptitle" +
				",b.stoplat AS stoplat,b.stoplon AS stoplon " +
				"from routesdirectionstop a,stopsonly b " +
				"where a.routetag='" + pstroute.replace("'","''") + "' and a.stoptag in (select stoptag from routesdirectionstop " +
				"where routetag='" + pendroute.replace("'","''") + "') and " +
				"b.stoptag = a.stoptag", null);
	}
	
	public Cursor getConnectingTimeTable(String proute, String pststoptag, String pendstoptag) {		
		// Pairs rows of the same block where the start stop comes before the end stop in _id
		// order. For example, block 7 with A at 8:00 (_id 100) and B at 8:20 (_id 105) yields 8:00
		// to 8:20. A block that reaches B before A yields nothing.
		return database.rawQuery("SELECT a.serviceclass AS serviceclass,a.direction AS direction" +
				",a.texttime AS departuretime,b.texttime AS arrivaltime " +
				"from routescheduledetails a,routescheduledetails b " +
				"where a.routetag = b.routetag " +
				"and a.routetag = '" + proute.replace("'","''") + "' and b.routetag = '" + proute.replace("'","''") + "' and " +
				"a.scheduleclass = b.scheduleclass and a.serviceclass = b.serviceclass and " +
				"a.direction = b.direction and a.blockid = b.blockid and " +
				"a.stoptag = '" + pststoptag.replace("'","''") + "' and b.stoptag = '" + pendstoptag.replace("'","''") + "' and a._id < b._id", null);
	}
	
	public void inserttmpTripPath(String psource, String pdestination, String pnarrative,int ptime, float pdistance, int pturntype,String ptravelmode,String pvehicletype,String pdatetime)
	{
		// Uses the currently open handle without opening or closing it, like the other trip insert
		// methods.
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination", pdestination);
			newstop.put("narrative", pnarrative);
			newstop.put("time", ptime);
			newstop.put("distance", pdistance);
			newstop.put("turntype", pturntype);
			newstop.put("travelmode", ptravelmode);
			newstop.put("vehicletype", pvehicletype);
			newstop.put("datetime", pdatetime);
			
			try{			
				database.insert("tmp_trip_path_store", null, newstop); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void inserttmpTripPathPoint(String psource, String pdestination,float plat,float plon,String pdatetime)
	{
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination", pdestination);
			newstop.put("lat", plat);
			newstop.put("lon", plon);
			newstop.put("datetime", pdatetime);
			
			try{			
				database.insert("tmp_trip_pathpoint_store", null, newstop); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * drivetype is stored here, and RetTripPath groups saved trips by it.
	 */
	public void insertTripPath(String psource, String pdestination, String pnarrative,int ptime, float pdistance, int pturntype,String pdrivetype,String pdatetime,String ptravelmode,String pvehicletype)
	{
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination", pdestination);
			newstop.put("narrative", pnarrative);
			newstop.put("time", ptime);
			newstop.put("distance", pdistance);
			newstop.put("turntype", pturntype);
			newstop.put("drivetype", pdrivetype);
			newstop.put("datetime", pdatetime);
			newstop.put("travelmode", ptravelmode);
			newstop.put("vehicletype", pvehicletype);
			
			try{			
				database.insert("trip_path_store", null, newstop); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void insertTripPathPoint(String psource, String pdestination,float plat,float plon,String pdatetime)
	{
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination", pdestination);
			newstop.put("lat", plat);
			newstop.put("lon", plon);
			newstop.put("datetime", pdatetime);
			
			try{			
				database.insert("trip_pathpoint_store", null, newstop); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the whole working step table, not one trip.
	 */
	public void deletetmpTripPath()
	{
		synchronized(Lock){
			open();
			try{
				database.delete("tmp_trip_path_store", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deletetmpTripPathPoint()
	{
		synchronized(Lock){
			open();
			try{
				database.delete("tmp_trip_pathpoint_store", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPath()
	{
		synchronized(Lock){
			open();
			try{
				database.delete("trip_path_store", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathPoint()
	{
		synchronized(Lock){
			open();
			try{
				database.delete("trip_pathpoint_store", null, null);
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathRow(String psource, String pdestination,String pdatetime)
	{
		// Deletes every step of one saved trip, identified by source, destination and datetime.
		synchronized(Lock){
			open();
			try{
				database.delete("trip_path_store", "source = '" + psource.replace("'","''") + "' and " +
						"destination='" + pdestination.replace("'","''") + "' and datetime='" + pdatetime.replace("'","''") + "'", null);				
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathPointRow(String psource, String pdestination,String pdatetime)
	{
		// Removes one saved trip's points, using the same three-part key as deleteTripPathRow.
		synchronized(Lock){
			open();
			try{
				database.delete("trip_pathpoint_store", "source = '" + psource.replace("'","''") + "' and " +
						"destination='" + pdestination.replace("'","''") + "' and datetime='" + pdatetime.replace("'","''") + "'", null);				
			}
			catch(Exception e){							
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor RetCumTripParam(int ptmpflag,String psource, String pdestination,String pdatetime) {		
		// ptmpflag 0 sums the working steps for the source and destination and ignores pdatetime.
		// Any other value sums one saved trip. SUM returns null when no rows match.
		if (ptmpflag==0)
			return database.rawQuery("select sum(distance) distance,sum(time) time from tmp_trip_path_store where " +
				"source='" + psource.replace("'","''") + "' and destination='" + pdestination.replace("'","''") + "'", null);
		else
			return database.rawQuery("select sum(distance) distance,sum(time) time from trip_path_store where " +
					"source='" + psource.replace("'","''") + "' and destination='" + pdestination.replace("'","''") + "'" +
							" and datetime='" + pdatetime.replace("'","''") + "'", null);
	}
	
	/**
	 * Pages through every working step by _id, without filtering by trip.
	 */
	public Cursor RetTmpTripPath(int pid) {
		return database.rawQuery("select narrative,time,distance,turntype,source,destination," +
				"_id,travelmode,vehicletype,datetime " +
				" from tmp_trip_path_store" +
				" where _id > " + pid + " order by _id", null);
	}
	
	public Cursor RetTmpTripPathPoint(int pid) {
		return database.rawQuery("select lat,lon,source,destination,_id,datetime from tmp_trip_pathpoint_store" +
				" where _id > " + pid + " order by _id", null);
	}
	
	public Cursor RetTripPath(String psource,String pdestination,int pid) {
		// One row per source, destination, datetime and drivetype, carrying the largest step _id
		// as pkid. Paging is on pkid. A trip whose steps carry different drivetype values appears
		// once for each value.
		if(psource== null || psource.equalsIgnoreCase(""))
		{
			if(pdestination== null || pdestination.equalsIgnoreCase(""))
				return database.rawQuery("select h.source AS source,h.destination AS destination," +
			"h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid " +
			"from (select s.source AS source,s.destination AS destination," +
			"s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid " +
			"from (select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store " +
			"group by source,destination,datetime,drivetype) s " +
			"order by s.pkid) h " +			
			"where h.pkid > " + pid + 
			" order by h.pkid", null);
			else
				return database.rawQuery("select h.source AS source,h.destination AS destination," +
						"h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid " +
						"from (select s.source AS source,s.destination AS destination," +
						"s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid " +
						"from (select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store " +
						"group by source,destination,datetime,drivetype) s " +
						"order by s.pkid) h " +			
						"where h.pkid > " + pid + 
						" and h.destination like '%" + pdestination.replace("'","''") + "%'" +
						" order by h.pkid", null);
		}
		else
		{
			// Source and destination filters are substring LIKE matches, so a partial name
			// matches.
			if(pdestination== null || pdestination.equalsIgnoreCase(""))
				return database.rawQuery("select h.source AS source,h.destination AS destination," +
				"h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid " +
				"from (select s.source AS source,s.destination AS destination," +
				"s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid " +
				"from (select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store " +
				"group by source,destination,datetime,drivetype) s " +
				"order by s.pkid) h " +			
				"where h.pkid > " + pid + 
				" and h.source like '%" + psource.replace("'","''") + "%'" +
				" order by h.pkid", null);
			else
				return database.rawQuery("select h.source AS source,h.destination AS destination," +
						"h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid " +
						"from (select s.source AS source,s.destination AS destination," +
						"s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid " +
						"from (select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store " +
						"group by source,destination,datetime,drivetype) s " +
						"order by s.pkid) h " +			
						"where h.pkid > " + pid + 
						" and h.source like '%" + psource.replace("'","''") + "%'" +
						" and h.destination like '%" + pdestination.replace("'","''") + "%'" +
						" order by h.pkid", null);
		}		
	}
	
	public Cursor RetTripPathDetails(String psource, String pdestination,String pdatetime,int pid) {
		// Pages through one saved trip's steps by _id. Pass 0 for the first page.
		return database.rawQuery("select narrative,time,distance,turntype,source,destination,drivetype," +
				"datetime,_id,travelmode,vehicletype " +
				" from trip_path_store where _id > " + pid + " and source='" + psource.replace("'","''") + "' and" +
						" destination='" + pdestination.replace("'","''") + "' and datetime = '" + pdatetime.replace("'","''") + "'" + " order by _id", null);
	}
	
	public Cursor RetTripPathPoint(String psource, String pdestination,int pid,String pdatetime) {
		return database.rawQuery("select lat,lon,source,destination,_id,datetime from trip_pathpoint_store" +
				" where _id > " + pid + " and source='" + psource.replace("'","''") + "' and" +
						" destination='" + pdestination.replace("'","''") + "' and datetime = '" + pdatetime.replace("'","''") + "'" + " order by _id", null);
	}
	
	/**
	 * cnt is 0 when no steps are stored for that source, destination and datetime.
	 */
	public Cursor CheckTripPathDetailsExist(String psource, String pdestination,String pdatetime) {
		return database.rawQuery("select count(*) AS cnt from trip_path_store" +
				" where source='" + psource.replace("'","''") + "' and" +
						" destination='" + pdestination.replace("'","''") + "' and datetime = '" + pdatetime.replace("'","''") + "'", null);
	}
	
	public Cursor CheckTripPathPointExists(String psource, String pdestination,String pdatetime) {
		return database.rawQuery("select count(*) AS cnt from trip_pathpoint_store" +
				" where source='" + psource.replace("'","''") + "' and" +
						" destination='" + pdestination.replace("'","''") + "' and datetime = '" + pdatetime.replace("'","''") + "'", null);
	}
    
    public Cursor RetPlaces(String pname,int orderflag,int pid,
    		String ptype){//retrieve place based on keyword event or prior or next
		// orderflag 0 steps back to the largest matching id below pid; any other value steps
		// forward to the smallest above it. For example, with matching ids 4, 8 and 12 and pid 10,
		// back gives 8 and forward gives 12. Past either end the cursor is empty.
		String myQuery = "";
		if (pname==null || pname.equalsIgnoreCase(""))
		{
			if(orderflag==0)
				//retrieve immediately lower place id
				myQuery = "select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id < " + pid + " and type='" + ptype + "' order by _id desc LIMIT 1";
			else
				//retrieve immediately higher place id
				myQuery = "select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id > " + pid + " and type='" + ptype + "' order by _id asc LIMIT 1";				
		}
		else
		{
			// The keyword is matched against both title and address as a substring.
			if(orderflag==0)
				//retrieve immediately lower place id with user specified keyword
				myQuery = "select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id < " + pid + " and (title like '%" + pname.replace("'","''") + "%' or placeaddress like '%" + pname.replace("'","''") + "%') and type='" + ptype + "' order by _id desc LIMIT 1";
			else
				//retrieve immediately higher place id with user specified keyword
				myQuery = "select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id > " + pid + " and (title like '%" + pname.replace("'","''") + "%' or placeaddress like '%" + pname.replace("'","''") + "%') and type='" + ptype + "' order by _id asc LIMIT 1";			
		}
		return database.rawQuery(myQuery, null);
    }
    
    public Cursor RetPlacesBounds(String pname,String ptype){//return place id bounds based on keyword event

		String myQuery = "";

		// Uses the same name and type filters as RetPlaces, so these are the ids where stepping
		// stops. Both values are null when nothing matches.
		if (pname==null || pname.equalsIgnoreCase(""))
			myQuery = "select min(_id) AS min_value,max(_id) AS max_value from places where type='" + ptype + "'";
		else
			myQuery = "select min(_id) AS min_value,max(_id) AS max_value from places where (title like '%" + pname.replace("'","''") + "%' or placeaddress like '%" + pname.replace("'","''") + "%') and type='" + ptype + "'";
	
		return database.rawQuery(myQuery, null);
    }
}
