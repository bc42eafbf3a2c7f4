/*
 * Measures how alike two strings are using Levenshtein edit distance; similarity is one minus the
 * distance over the longer length.
 */
package com.mibera.search.index;

public class StringDistance{
	private static int min(int one,int two,int three){
		int min=one;
		if(two<min){
			min=two;
		}
		if(three<min){
			min=three;
		}
		return min;
	}
	
	public static int editDistance(String str0,String str1){
        int d[][];
        int n=str0.length();
        int m=str1.length();
        int i;
        int j;
        char ch1;
        char ch2;
        int temp;
        if(n==0){
        	return m;
        }
        else if(m==0){
        	return n;
        }
        // d[i][j] is the fewest single-character inserts, deletes or substitutions that turn the
        // first i chars of str0 into the first j chars of str1.
        d=new int[n+1][m+1];
        for(i=0;i<=n;i++){
            d[i][0]=i;
        }
        for(j=0;j<=m;j++){
        	d[0][j]=j;
        }
        for(i=1;i<=n;i++){
        	ch1=str0.charAt(i-1);
            for(j=1;j<=m;j++){            
               ch2=str1.charAt(j-1);
               if(ch1==ch2){   
            	   temp=0;
               }
               else{
            	   temp=1;
               }
               d[i][j]=min(d[i-1][j]+1,d[i][j-1]+1,d[i-1][j-1]+temp);
            }
        }
        return d[n][m];
    }
	
	public static double similarity(String s1,String s2){
        int ld=StringDistance.editDistance(s1,s2);
        double base=Math.max(s1.length(),s2.length());
        // The distance never exceeds the longer length, so the result lies in [0,1]. "kitten" and
        // "sitting" have distance 3, giving 1-3/7≈0.571; two empty strings give 1.
        double score=base==0?1:1-ld/base;
        return score;
    }
}
