package com.meldelix.sdk.mobileads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for representing <b>Targeting Value</b> from the publisher. A targeting value can
 * be a numerical, decimal, phrase or set phrases.
 */
public class TargetingValue
{

    
    private static final String TAG = TargetingValue.class.getSimpleName();

	/**
	 * The type of the value.
	 * 
	 * @see ValueType 
	 */
	private ValueType  type = ValueType.STRING;
	
	/**
	 * A list of values. Used if type is List
	 */
	private ArrayList<TargetingValue> list = null;
		
	/**
	 * A string representation. Used only if type is STRING
	 */
	private String string= null;	
	
	
	/**
	 *  A numeric representation.
	 */
	private long number = 0;

	
	/**
     * A decimal point representation.
     */
	private double decimal = 0.0;

	/**
	 * Creates an empty value.
	 */
	public TargetingValue()
	{
	    // An UNKNOWN value is written as "key=" with no value by toQueryString and is left out by
	    // writeJson.
	    this.type  = ValueType.UNKNOWN;
	}
	
    /**
     * Creates a string based value. Use this method of the value is a phrase.
     *
     * @param val the string to create
     */
	public TargetingValue(String val)
	{
	    this.string = val;
	    this.type = ValueType.STRING;
	}

    /**
     * Creates a numeric based value. Use this method if the value is a number
     *  
     *
     * @param val the long to create
     */
	public TargetingValue(long val)
	{
	    this.number = val;
	    this.type = ValueType.NUMERIC;
	}
	
	/**
	 * Sets the value to a list of phrases
	 */
	public final TargetingValue asList(List<String> val)
	{
	    // The type becomes LIST, and the old string or number is ignored because type drives
	    // serialization. A null or empty list gives an empty LIST.
	    this.list = new ArrayList<TargetingValue>();
	    this.type = ValueType.LIST;

	    if(val != null && val.size() > 0)
	    {
	        for (String str : val) 
	        {
	            TargetingValue newVal = new TargetingValue(str);
	            this.list.add(newVal);
	        }
	    }
	    
	    return this;
	}
	
    /**
     * Converts the given set of targeting point name and values into
     * a list of name value pairs for use in a query string.
     */
    public static String toQueryString(Map<String, TargetingValue> targetingPoints)
    {
        // Entries are joined by commas in map iteration order, strings go in single quotes and
        // list items are joined by semicolons. For example, genre ["a","b"] and level 5 give
        // genre='a';'b',level=5. String content is written as is.
        String query = "";
        
        // no targeting defined
        if(targetingPoints == null || targetingPoints.size() == 0)
        {
            return query;
        }

        StringBuilder b = new StringBuilder();
        
        
        Set<Entry<String, TargetingValue>> entries = targetingPoints.entrySet();
        
        for (Entry<String, TargetingValue> entry : entries)
        {
            TargetingValue val = entry.getValue();
            // A null value skips the whole entry, key included.
            if(val != null)
            {
                b.append(entry.getKey());
                b.append("=");
                appendValue(val, b);
                b.append(",");
            }
        }
        
        if(b.length() > 0)
        {
            // Drops the trailing comma. If every value was null, the result is "".
            b.deleteCharAt(b.length()-1);
        }
        query = b.toString();
        return query;
    }
	    

    private static void appendValue(TargetingValue val, StringBuilder b)
    {
        // UNKNOWN matches no case and appends nothing.
        switch (val.type)
        {
            case NUMERIC: b.append(val.number); break;
            case DOUBLE: b.append(val.decimal); break;
            case STRING: 
            {
                b.append("'");
                b.append(val.string);
                b.append("'");
                break;
            }
            case LIST: 
            {
                List<TargetingValue> list = val.list;
                if(list != null && list.size() > 0)
                {
                    for (TargetingValue v : list) 
                    {
                        // Recursion lets nested values use the same format.
                        appendValue(v, b);
                        b.append(";");
                    }
                    
                    // Drops the trailing semicolon. An empty list appends nothing.
                    b.deleteCharAt(b.length()-1);
                }
            }    
        }
    }
    
    /**
     * Writes the <b>TargetingValue</b> into a JSON object.
     * 
     * @param targetingPoints the mapping of value and point name.
     * @param json the json object to write the values too
     * @throws JSONException
     */
    public static void writeJson(Map<String, TargetingValue> targetingPoints, JSONObject json) throws JSONException
    {
        // no targeting defined
        if(targetingPoints == null || targetingPoints.size() == 0 || json == null)
        {
            // A null or empty map, or a null json, leaves json untouched.
            return;
        }

        // convert the targeting points to a set of key/value json pairs.
        Set<Entry<String, TargetingValue>> entries = targetingPoints.entrySet();
        for (Entry<String, TargetingValue> entry : entries)
        {
            TargetingValue val = entry.getValue();
            if(val != null)
            {
                // UNKNOWN values are skipped. put replaces any existing value under the same key.
                switch (val.type)
                {
                    case NUMERIC: 
                    {
                        json.put(entry.getKey(), val.number);
                        break;
                    }
                    case DOUBLE: 
                    {
                        json.put(entry.getKey(), val.decimal);
                        break;
                    }
                    case STRING: 
                    {
                        json.put(entry.getKey(), val.string);
                        break;
                    }
                    case LIST: 
                    {
                        List<TargetingValue> list = val.list;
                        
                        if(list != null)
                        {
                            String key = entry.getKey();
                        
                            JSONArray array = new JSONArray();
                            // Only NUMERIC, DOUBLE and STRING items enter the array, so nested
                            // lists are dropped. An empty list writes an empty array.
                            if(list != null && list.size() > 0)
                            {
                                for (TargetingValue v : list) 
                                {
                                    if(ValueType.NUMERIC  == v.type)
                                    {
                                        array.put(v.number);
                                    }
                                    else if(ValueType.DOUBLE  == v.type)
                                    {
                                        array.put(v.decimal);
                                    }
                                    else if(ValueType.STRING  == v.type)
                                    {
                                        array.put(v.string);
                                    }
                                }
                            }
                            json.put(key, array);
                        }
                    }    
                }
            }
        }
    }
}
