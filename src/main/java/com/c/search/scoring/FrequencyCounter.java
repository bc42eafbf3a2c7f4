package com.c.search.scoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is a counter for the frequency of one string.
 * It holds a Hashmap for the counting of all string added into this:
 * (KEY:string,VALUE:number)
 * Example:
 * room -> 3 times
 * thanks -> 1 times
 */
public class FrequencyCounter<T>{
	/**
	 * A Hashmap to hold all counting information.
	 */
	private Map<T,Count> counts=new HashMap<T,Count>();
    /**
    * Counting how many strings added into this counter
    */
	private int total=0;
	
	/**
	 * Returns the counts ordered from the most to the least frequent.
	 */
	public Map<T,Integer> sortedCounts(){
		//Change the counts into a List type.
		List<Map.Entry<T,Count>> entries=new ArrayList<Map.Entry<T,Count>>(counts.entrySet());
		//Sort the list by comparing frequency number of the two strings.
		Collections.sort(entries,new Comparator<Map.Entry<T,Count>>() {        		
            @Override
            public int compare(Map.Entry<T,Count> a,Map.Entry<T,Count> b) {            	  
                return b.getValue().getCount()-a.getValue().getCount();
            }        		  
		});
		Map<T,Integer> sorted=new LinkedHashMap<T,Integer>();
		for(int i=0;i<entries.size();i++){
			sorted.put(entries.get(i).getKey(),entries.get(i).getValue().getCount());
		}
		return sorted;
	}
	
	/**
	 * This class is the holder for the frequency number of each string.
	 * It's convenient to increment the count when the same token added again.
	 */
    private class Count{
    	/**
    	 * The number of times the string was added into this counter
    	 */
    	private int count=1;    	
    	public Count(){
    		this.count=1;
    	}    	
    	public void increment(){
    		this.count=this.count+1;
    	}
    	public int getCount(){
    		return this.count;
    	}
    }
    
    /**
     * Add one new string into the counter,
     * the string may be added for one time or increase the counting number for this string.
     */
    public void add(T s){    	
    	Count count=counts.get(s);
    	if(count==null){
    		counts.put(s,new Count());
    	}
    	else{    		
    		count.increment();
    	}    	
    	total=total+1;
    }
    
    public int count(T s){
    	Count count=counts.get(s);
    	if(count==null){    		
    		return 0;
    	}
    	else{    		
    		return count.getCount();
    	}    	
    }
}
