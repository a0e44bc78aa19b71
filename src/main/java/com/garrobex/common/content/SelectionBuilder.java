package com.garrobex.common.content;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The SelectionBuilder simplify the construction of the selection and
 * selectionArgs parameters for a ContentProvider.
 */
public class SelectionBuilder {
    /** Logic clause type */
	public static enum Conjunction {
	    /** The clauses must all match */
	    AND,
	    /** One of the clauses must match */
	    OR
	}
	
	/** A clause in the selection */
	public static class Clause {
		/** The selection for this clause */
		public final String selection;
		/** The arguments for this clause */
		public final String[] selectionArgs;
		
		/**
		 * The array is stored as given, not copied; its values bind in order to the ? marks in
		 * selection. A null array means the clause adds no arguments.
		 */
		public Clause(String selection, String[] selectionArgs) {
			this.selection = selection;
			this.selectionArgs = selectionArgs;
		}
	}
	
	// We cache the selection and its arguments
	private final String joiner;
	private String cachedSelection = null;
	private String[] cachedArgs = null;

	// A builder is composed of several clauses
	private ArrayList<Clause> clauses;
	
	public SelectionBuilder(Conjunction join) {
		this.joiner = this.joinFor(join);
		this.clauses = new ArrayList<Clause>();
	}
	
	/**
	 * Copies the clause list but shares the Clause objects, so adding or removing on the copy
	 * leaves the original's list unchanged. The cache starts empty, so the first get rebuilds it.
	 */
	public SelectionBuilder(SelectionBuilder clone) {
		this.joiner = clone.joiner;
		this.clauses = new ArrayList<Clause>(clone.clauses);
	}

	public SelectionBuilder() {
		this(Conjunction.AND);
	}
	
	public void add(Clause clause) {
		// Every change drops the cache so the next get rebuilds it from the current clauses.
		clearCache();
		clauses.add(clause);
	}

	public void remove(Clause clause) {
		clearCache();
		// Clause does not override equals, so this removes the first entry that is the same
		// object. Nothing happens if that object is absent.
		clauses.remove(clause);
	}
	
	/**
	 * Clear the cached parameters getSelection() and
	 * getSelectionArgs().
	 */
	private void clearCache() {
		cachedArgs = null;
		cachedSelection = null;
	}
	
	/**
	 * @return The String joiner (AND or OR) 
	 */
	private String joinFor(Conjunction join) {
		String joiner = " AND ";

		switch(join) {
		case OR:
			joiner = " OR ";
			break;
		default:
		case AND:
			joiner = " AND ";
			break;
		}
		return joiner;
	}
	
	/**
	 * Rebuild the cached selection and arguments
	 */
	private void rebuildCache() {
		// With no clauses both values stay null, so the provider sees no selection. In that case
		// every get rebuilds again.
		if(this.clauses.isEmpty()) {
			cachedArgs = null;
			cachedSelection = null;
		} else {
			// Concatenate the selections and build the selectionArgs
			StringBuilder selectionBuilder = new StringBuilder();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			// Add the first element
			Clause clause = this.clauses.get(0);
			// Each clause is wrapped in parentheses so an OR inside one clause cannot regroup with
			// the joiner. For example, "a=?" and "b=? OR c=?" joined with AND give "(a=?) AND (b=?
			// OR c=?)".
			selectionBuilder.append("(").append(clause.selection).append(")"); 
			if(clause.selectionArgs != null) {
				Collections.addAll(selectionArgs, clause.selectionArgs);
			}
			// Add subsequent elements
			int count = this.clauses.size();
			for(int i = 1; i < count; ++i) {
				clause = this.clauses.get(i);
				selectionBuilder.append(joiner)
				.append("(")
				.append(clause.selection)
				.append(")"); 
				if(clause.selectionArgs != null) {
					Collections.addAll(selectionArgs, clause.selectionArgs);
				}
			}
			
			// Update the cache
			cachedSelection = selectionBuilder.toString();
			// When no clause has arguments this is an empty array, not null.
			cachedArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
		}
	}
	
	/**
	 * @return The selection for a ContentProvider.
	 */
	public String getSelection() {
		if(cachedSelection == null) {
			rebuildCache();
		}
		return cachedSelection;
	}
	
	/**
	 * @return The selectionArgs for a ContentProvider.
	 */
	public String[] getSelectionArgs() {
	    if(cachedArgs == null) {
	        rebuildCache();
	    }
	    return cachedArgs;	    
	}
}
