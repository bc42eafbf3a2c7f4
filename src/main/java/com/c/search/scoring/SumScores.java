/*
 * Keeps a running sum of weights per key and lists the keys by falling sum. add either creates a
 * Score holding the first weight or adds the weight to the existing one. sortedScores copies the
 * map entries, sorts them by score and returns them in insertion-ordered form, so iteration
 * follows the sort.
 */
package com.c.search.scoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumScores<T>{
	private Map<T,Score> scores=new HashMap<T,Score>();
    /**
     * Sum of every weight passed to add, across all keys.
     */
    private double total=0;   
    
    /**
     * Returns the HashMap's live key set view; IndexBuilder uses it to test whether a key already
     * has a score.
     */
    public Set<T> keys(){
    	return scores.keySet();
    }
    
    /**
     * Add one new string into the holder with the weight as its score,
     * or add the weight to the score of a string already held.
     */
    public void add(T key,double weight){    	
    	Score score=scores.get(key);
    	if(score==null){
    		scores.put(key,new Score(weight));
    	}
    	else{    		
    		score.add(weight);
    	}
    	total=total+weight;
    }    
    
	public Map<T,Double> sortedScores(){
		List<Map.Entry<T,Score>> entries=new ArrayList<Map.Entry<T,Score>>(scores.entrySet());		
		// Sorts in descending order by comparing values rather than subtracting them; equal scores
		// return 0, so those entries keep the order they had in the HashMap.
		Collections.sort(entries,new Comparator<Map.Entry<T,Score>>() {        		
            @Override
            public int compare(Map.Entry<T,Score> a,Map.Entry<T,Score> b) {            	  
                if(b.getValue().getScore()>a.getValue().getScore()){
                	return 1;
                }
                else if(b.getValue().getScore()<a.getValue().getScore()){
                	return -1;
                }
                else{
                	return 0;
                }
            }        		  
		});
		// A LinkedHashMap keeps the sorted order for both iteration and toString, which
		// IndexBuilder turns into its stored keyword list.
		Map<T,Double> sorted=new LinkedHashMap<T,Double>();
		for(int i=0;i<entries.size();i++){
			sorted.put(entries.get(i).getKey(),entries.get(i).getValue().getScore());
		}
		return sorted;
	}
		
    private class Score{
    	private double score=0;    	
    	public Score(double weight){
    		this.score=weight;
    	}    	
    	public double getScore(){
    		return this.score;
    	}
    	public void add(double weight){
    	    this.score=score+weight;
    	}
    }
}
