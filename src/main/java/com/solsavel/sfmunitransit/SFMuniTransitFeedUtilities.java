/*
 * Fetches a route's messages from an XML transit feed into a screen's
 * SFMuniTransitGlobalVariables, computes great-circle distances, bearings and destination points,
 * and renders a route's timetable as HTML from SFMuniTransitDbUtilities cursors. The feed and
 * schedule methods need the instance, which holds the database helper and the screen's shared
 * variables. The geo methods are static and keep no state. The schedule method opens the database
 * and closes it again, so no connection is held between calls.
 */
package com.solsavel.sfmunitransit;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Transit feed access, geo computations and the schedule page. Message results are written into
 * the screen's SFMuniTransitGlobalVariables.
 */
public class SFMuniTransitFeedUtilities {
	private SFMuniTransitDbUtilities dbref;
	private SFMuniTransitGlobalVariables gvref;
	/**
	 * Distances come out in miles, and destlocation turns miles into an angle by dividing by this
	 * radius: 2 miles is 2/3958.8 ≈ 0.000505 radians, about 0.0289 degrees.
	 */
	private static final double EarthRadiusInMiles=3958.8;
	/**
	 * Clockwise from north in 45-degree steps, so index times 45 is the bearing each name covers,
	 * give or take 22.5 degrees.
	 */
	private static final String[] CompassPoints={"N","NE","E","SE","S","SW","W","NW"};

	public SFMuniTransitFeedUtilities(SFMuniTransitDbUtilities dbref,SFMuniTransitGlobalVariables gvref)
	{
		this.dbref=dbref;
		this.gvref=gvref;
		// The first open on a fresh install runs DatabaseOpenHelper.onCreate, which creates and
		// loads the database and writes the marker files.
		dbref.open();
		dbref.close();
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork=cm.getActiveNetworkInfo();
		// False both when there is no active network and when one exists but is not connected.
		return activeNetwork!=null && activeNetwork.isConnected();
	}

	/**
	 * Fetches the feed's messages for one route: MessageText gets the texts, one a line, and
	 * messagestopslist the titles of the stops they name. A feed that fails throws.
	 */
	public void MessagesRoutesWrapper(String routetag) throws Exception
	{
		// Cleared before the request, so a feed that throws leaves an empty text and a count of 0
		// rather than the previous route's messages.
		gvref.MessageText="";
		gvref.messagestopslist.clear();
		gvref.MessagesStopsListCount=0;
		String feedurl=PreferenceManager.getDefaultSharedPreferences(dbref.ctx).getString("FEEDURL","http://webservices.nextbus.com/service/publicXMLFeed");
		// Both query values are URL-encoded, so a route tag with spaces or symbols still forms one
		// parameter.
		URL url=new URL(feedurl+"?command=messages&a="+URLEncoder.encode(ProjectConstant.Agency_Name,"UTF-8")+"&r="+URLEncoder.encode(routetag,"UTF-8"));
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try
		{
			InputStream ins=conn.getInputStream();
			Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ins);
			ins.close();
			String text="";
			NodeList messages=doc.getElementsByTagName("message");
			for(int i=0;i<messages.getLength();i++)
			{
				Element message=(Element)messages.item(i);
				NodeList texts=message.getElementsByTagName("text");
				for(int j=0;j<texts.getLength();j++)
				{
					// Every text of every message, in feed order, joined by single newlines with
					// none leading or trailing: texts A and B give A, a newline, then B.
					text+=(text.equals("")?"":"\n")+texts.item(j).getTextContent();
				}
				NodeList stops=message.getElementsByTagName("stop");
				for(int j=0;j<stops.getLength();j++)
				{
					String title=((Element)stops.item(j)).getAttribute("title");
					// A stop named by several messages is listed once, at its first appearance.
					if(!gvref.messagestopslist.contains(title))
						gvref.messagestopslist.add(title);
				}
			}
			gvref.MessageText=text;
			// The count is set only after the whole document has been read, so it stays 0 on any
			// failure.
			gvref.MessagesStopsListCount=gvref.messagestopslist.size();
		}
		finally
		{
			conn.disconnect();
		}
	}

	/**
	 * The point distance miles from (lat, lon) along bearing degrees on a great circle. "LAT"
	 * gives its latitude and "LON" its longitude, in degrees.
	 */
	public static float destlocation(float lat,float lon,double distance,double bearing,String which)
	{
		double lat1=Math.toRadians(lat);
		double lon1=Math.toRadians(lon);
		double brng=Math.toRadians(bearing);
		double angdist=distance/EarthRadiusInMiles;
		// Spherical destination formula. Bearing 0 keeps the longitude and adds the angle to the
		// latitude, so 2 miles north gives the latitude plus about 0.0289 degrees.
		double lat2=Math.asin(Math.sin(lat1)*Math.cos(angdist)+Math.cos(lat1)*Math.sin(angdist)*Math.cos(brng));
		double lon2=lon1+Math.atan2(Math.sin(brng)*Math.sin(angdist)*Math.cos(lat1),Math.cos(angdist)-Math.sin(lat1)*Math.sin(lat2));
		if(which.equalsIgnoreCase("LAT"))
			return (float)Math.toDegrees(lat2);
		// Any value of which other than LAT, in any letter case, returns the longitude.
		return (float)Math.toDegrees(lon2);
	}

	public static double haversine_dist_double(double lat1,double lon1,double lat2,double lon2)
	{
		double dlat=Math.toRadians(lat2-lat1);
		double dlon=Math.toRadians(lon2-lon1);
		// a is the squared half-chord. Equal points give a = 0 and a distance of 0.
		double a=Math.sin(dlat/2)*Math.sin(dlat/2)+Math.cos(Math.toRadians(lat1))*Math.cos(Math.toRadians(lat2))*Math.sin(dlon/2)*Math.sin(dlon/2);
		return EarthRadiusInMiles*2*Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
	}

	public static String haversine_distance(double lat1,double lon1,double lat2,double lon2)
	{
		// Locale.US keeps a dot as the decimal separator whatever the device locale, so 1.234
		// miles reads as 1.23 miles.
		return String.format(Locale.US,"%.2f miles",haversine_dist_double(lat1,lon1,lat2,lon2));
	}

	/**
	 * The initial bearing from the first point to the second, as one of eight compass points.
	 */
	public static String haversine_bearing(double lat1,double lon1,double lat2,double lon2)
	{
		double phi1=Math.toRadians(lat1);
		double phi2=Math.toRadians(lat2);
		double dlon=Math.toRadians(lon2-lon1);
		double bearing=Math.toDegrees(Math.atan2(Math.sin(dlon)*Math.cos(phi2),Math.cos(phi1)*Math.sin(phi2)-Math.sin(phi1)*Math.cos(phi2)*Math.cos(dlon)));
		// atan2 gives -180 to 180. Adding 360 and taking the remainder maps that to 0–360, and the
		// final %8 wraps a rounded 8 back to N. Example: -90 becomes 270, and 270/45 = 6 gives W.
		// A bearing of 350 gives 350/45 ≈ 7.8, which rounds to 8 and gives N.
		return CompassPoints[(int)Math.round((bearing+360)%360/45)%8];
	}

	/**
	 * One HTML page: a heading, then a table whose first row holds the stop names of the header
	 * block and each following row one block's times, in the column of each stop.
	 */
	public String Preparehtmlschedule(String routename,String routetag,String direction,String serviceclass,String scheduleclass)
	{
		// Header stop tags in cursor order. Their indexes are the table's columns, so each
		// schedule row is placed by its stop rather than by its position within its block.
		ArrayList<String> stoptags=new ArrayList<String>();
		StringBuilder html=new StringBuilder("<html><body><h3>"+TextUtils.htmlEncode(routename)+"</h3><p>"
				+TextUtils.htmlEncode(direction)+" | "+TextUtils.htmlEncode(serviceclass)+" | "+TextUtils.htmlEncode(scheduleclass)
				+"</p><table border=\"1\"><tr>");
		dbref.open();
		try
		{
			Cursor curheader=dbref.getroutesheaderData(routetag,direction,serviceclass,scheduleclass);
			for(curheader.moveToFirst();!curheader.isAfterLast();curheader.moveToNext())
			{
				stoptags.add(curheader.getString(5));
				html.append("<th>"+TextUtils.htmlEncode(curheader.getString(6))+"</th>");
			}
			curheader.close();
			html.append("</tr>");
			Cursor cursched=dbref.getroutesscheduleData(routetag,direction,serviceclass,scheduleclass);
			String[] row=null;
			int blockid=0;
			for(cursched.moveToFirst();!cursched.isAfterLast();cursched.moveToNext())
			{
				// A block ends where blockid changes
				if(row==null || cursched.getInt(8)!=blockid)
				{
					// On the first row, row is still null and nothing is written. After that, this
					// flushes the finished block before a new empty row starts.
					AppendScheduleRow(html,row);
					row=new String[stoptags.size()];
					blockid=cursched.getInt(8);
				}
				// A stop that is not in the header gets -1 and its time is dropped. A header stop
				// that a block never reaches keeps null and shows as an empty cell.
				int column=stoptags.indexOf(cursched.getString(5));
				if(column>=0)
					row[column]=cursched.getString(7);
			}
			// Flushes the last block, since no blockid change ends it. With no schedule rows, row
			// stays null and the table holds only its header.
			AppendScheduleRow(html,row);
			cursched.close();
		}
		finally
		{
			dbref.close();
		}
		return html.append("</table></body></html>").toString();
	}

	private void AppendScheduleRow(StringBuilder html,String[] row)
	{
		if(row==null)
			return;
		html.append("<tr>");
		for(String texttime:row)
			html.append("<td>"+(texttime==null?"":texttime)+"</td>");
		html.append("</tr>");
	}
}
