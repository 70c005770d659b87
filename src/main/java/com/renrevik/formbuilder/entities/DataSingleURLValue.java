package com.renrevik.formbuilder.entities;

import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.cmee.util.DownloadUtil;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DataSingleURLValue extends DataObject {
	
	private String value, url;
	/**
	 * Hides DataObject's session. Because setCMEESession is overridden, the inherited
	 * getCMEESession returns null for this class.
	 */
	private CMEESession cmeeSession;

	public DataSingleURLValue(){
		super();
	}

	/**
	 * @param displayName
	 * @param value
	 * @param url
	 * @param cmeeSession
	 */
	public DataSingleURLValue( String displayName, String value, String url, CMEESession cmeeSession) {
		setDisplayName( displayName );
		setValue( value );
		setURL( url );
		setCMEESession( cmeeSession );
	}

	public void setCMEESession( CMEESession cmeeSession )
	{
		this.cmeeSession = cmeeSession;
	}	
	
	public void setValue( String s ) {
		this.value = s;
	}

	public void setURL( String s ) {
		this.url = s;
	}

	public String getValue() {
		return this.value;
	}

	public String getURL() {
		return this.url;
	}

	public String toHTMLDisplayName(){
		return getDisplayName();
	}
	
	public String toHTMLValue( DBconnection pConn ){
		String ret = "";
		String link = "";

		if( getURL() != null && !getURL().equals( "" ) )
			link = getURL();

		if( link.toUpperCase().startsWith( "REP://" ) ){
			boolean downloadRedirect =
				SettingsBroker.getInstance().getBooleanSetting( "cmee.extraction.redirect-on-download" );

			if( downloadRedirect ){
				try {
					link = this.cmeeSession.buildServletLink( "com.renrevik.cmee.servlet.enterprisetab.Download" + "?path="
						+ URLEncoder.encode( link, "UTF-8" ) );
				}
				catch( UnsupportedEncodingException uee ){
					uee.printStackTrace();
				}
			} else {
				link = DownloadUtil.getDownloadPath( pConn, link );
			}
		}

		String display = "";

		if( getValue() != null && !getValue().equals( "" ) )
			display = getValue();
		else
			display = link;

		Formatter formatter = new Formatter();

		// Both the href and the text are escaped, so the caller must not escape the result again.
		if( !link.equals( "" ) && !isScriptLink( link ) )
			ret = "<a href=\"" + formatter.formatForHTML( link ) + "\" target=\"_blank\">" + formatter.formatForHTML( display ) + "</a>";
		else
			ret = formatter.formatForHTML( display );
			
		return ret;
	}

	private static boolean isScriptLink( String link ){
		StringBuffer scheme = new StringBuffer();

		for( int i = 0; i < link.length(); i++ ){
			char c = link.charAt( i );
			if( c == ':' ){
				String s = scheme.toString().toLowerCase();
				return s.equals( "javascript" ) || s.equals( "vbscript" );
			}
			if( c == '/' || c == '?' || c == '#' )
				break;
			if( c > ' ' )
				scheme.append( c );
		}
		return false;
	}

	public String toHTML( DBconnection pConn ){
		Formatter formatter = new Formatter();

		StringBuffer ret = new StringBuffer();

		String displayName = toHTMLDisplayName();
		// displayValue is already escaped, so it is appended as is; only the display name is
		// escaped here. The display name must be non-null.
		String displayValue = toHTMLValue( pConn );
		
		if( displayValue != null && !displayValue.equals( "" ) ){
			if( displayName.equals( "" ) ){
				ret.append("<tr><td class=\"detail\" colspan=2>").append(displayValue).append("</td></tr>");
			} else {
				ret.append("<tr><td colspan=2><span class=\"bold\">").append(formatter.formatForHTML(displayName)).append(":</span> ");
				ret.append("<span class=\"detail\">").append(displayValue).append("</span></td></tr>");
			}
		}
		
		return ret.toString();
	}

}
