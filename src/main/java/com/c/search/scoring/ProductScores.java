package com.c.search.scoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is a key value holder for one score which is the 
 * product of all weights given for one string.
 * It holds a Hashmap for the information of all scored strings.
 * (KEY:string,VALUE:score)
 */

public class ProductScores<T>{
	/**
	 * A Hashmap to hold all score information.
	 */
	private Map<T,Score> scores=new HashMap<T,Score>();
  
    
    public double topSum(int top){
    	double sum=0;
    	Map<T,Double> sorted=sortedScores();
    	int count=0;
    	for(T key:sorted.keySet()){
    		sum=sum+sorted.get(key);
    		count++;
    		if(count>=top){
    			break;
    		}
    	}
    	return sum;
    }
     
    
	/**
	 * Returns the scores ordered from the highest to the lowest.
	 */
	public Map<T,Double> sortedScores(){
		//Change the scores into a List type.
		List<Map.Entry<T,Score>> entries=new ArrayList<Map.Entry<T,Score>>(scores.entrySet());
		//Sort the list by comparing the products of the two strings.
		Collections.sort(entries,new Comparator<Map.Entry<T,Score>>() {        		
            @Override
            public int compare(Map.Entry<T,Score> a,Map.Entry<T,Score> b) {            	  
                 if(b.getValue().getProduct()>a.getValue().getProduct()){
                	 return 1;
                 }
                 else if(b.getValue().getProduct()<a.getValue().getProduct()){
                	 return -1;
                 }
                 else return 0;
            }        		  
		});
		Map<T,Double> sorted=new LinkedHashMap<T,Double>();
		for(int i=0;i<entries.size();i++){
			sorted.put(entries.get(i).getKey(),entries.get(i).getValue().getProduct());
		}
		return sorted;
	}
	
	/**
	 * This class is the holder for the score of each string.
	 * It's convenient to multiply the score when the same string added again.
	 */
    private class Score{
    	/**
    	 * The product of all weights given for the string
    	 */
    	private double product=1;    	
    	public Score(double weight){
    		this.product=weight;
    	}    	
    	public double getProduct(){
    		return this.product;
    	}
    	public void multiply(double weight){
    	    this.product=weight*product;
    	}

    }
    
    /**
     * Add one new string into the holder with the weight as its score,
     * or multiply the score of a string already held by the weight.
     */
    public void multiply(T key,double weight){    	
    	Score score=scores.get(key);
    	if(score==null){
    		scores.put(key,new Score(weight));
    	}
    	else{    		
    		score.multiply(weight);
    	}    	
    }
    
}
