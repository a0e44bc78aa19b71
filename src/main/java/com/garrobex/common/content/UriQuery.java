package com.garrobex.common.content;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * A query on a content URI, made of a path, a projection, a selection and a sort order.
 */
public class UriQuery {    
    /** Interface to receive notification when a query is modified. */
    public static interface ChangeListener {
        /**
         * Called when the UriQuery is modified.
         *
         * @param query The UriQuery modified.
         */
        public void onChanged(UriQuery query);
    }
    
	/** The path appended to the baseUri */
	private String path;
	/** The base URI of the query */
	private Uri baseUri;
    /** The URI returned by getNotifyUri(); the baseUri is used when null */
    private Uri notifyUri;
    /** The SelectionBuilder used to build the selection */
    private SelectionBuilder selectionBuilder;
	/** The sortOrder as a string, or null if no sort order is set. */
	private String sortOrder;
    /** How many times each column was added to the projection. */
    private HashMap<String,Integer> projectionCounts;
    /** The projection; this is a cache */
    private String[] projectionCache = null;
    /** The list of observers */
    private ArrayList<ChangeListener> observers = new ArrayList<ChangeListener>();

	public UriQuery(Uri uri) {
		baseUri = uri;
		// The default SelectionBuilder joins clauses with AND.
		selectionBuilder = new SelectionBuilder();
		projectionCounts = new HashMap<String, Integer>();	
	}
	
	/**
	 * The copy starts with no observers and no notify URI, so getNotifyUri returns the base URI.
	 */
	public UriQuery(UriQuery builder) {
	    copyFrom(builder);
	}
	
	public UriQuery(Uri uri, Uri notifyUri) {
        this(uri);
        this.notifyUri = notifyUri;	    
	}
	
	protected void copyFrom(UriQuery builder) {
        // The clause list and projection counts are copied, so later edits to one query do not
        // reach the other. The Clause objects themselves are shared.
        this.selectionBuilder = new SelectionBuilder(builder.selectionBuilder);
        this.sortOrder = builder.sortOrder;
        this.projectionCounts = new HashMap<String,Integer>(builder.projectionCounts);
        this.projectionCache = null;
        this.baseUri = builder.baseUri;
        this.path = builder.path;
        // For a Transaction this call is the no-op override. When the source runs it on commit,
        // the source's observers are told.
        notifyObservers();
    }
	
	public Transaction beginTransaction() {
	    return new Transaction(this);
	}
	
	public void setPath(String path) {
		// We use null to mean "no path"
		if(path != null && path.isEmpty()) {
			path = null;
		}
		// Observers are notified only when the path actually changes.
		if(this.path == null && path == null) {
		    return;
		}
		if(this.path != null && this.path.equals(path)) {
		    return;
		}
		this.path = path;
		notifyObservers();
	}
	
	public Uri getUri() {
		return path != null ?
		        Uri.withAppendedPath(baseUri, path) : baseUri;		
	}

	public Uri getNotifyUri() {
	    return notifyUri == null ?  baseUri : notifyUri;
	}
	
	public void addProjection(String column) {
        // Observers hear only the first addition of a column. Repeat additions only raise its
        // count.
        if(countProjection(column)) {
            notifyObservers();
        }
	}
	
	/**
	 * Add the given column to the projection.  
	 * 
	 * @param column The name of the column to add.
	 * @return True if the column was not in the projection before.
	 */
    private boolean countProjection(String column) {
        Integer currentCount = this.projectionCounts.get(column);
        boolean added = false;
        int count = 1;

        if(currentCount == null) {
            added = true;
            // The cached array is dropped only when a new column appears, because count increments
            // leave the key set unchanged.
            projectionCache = null;
        } else {
            count = currentCount.intValue() + 1;
        }
        this.projectionCounts.put(column, Integer.valueOf(count));
        return added;
    }
	
	/**
	 * Add the given columns to the projection.
	 * 
	 * @param columns An array of columns.
	 */
	public void addProjections(String[] columns) {
	    boolean notify = false;
	    // Observers are notified at most once, however many new columns the array holds.
	    for(String column : columns) {
	        if(countProjection(column)) {
	            notify = true;
	        }
	    }
	    if(notify) {
	        notifyObservers();
	    }
	}
	
	public void addClause(SelectionBuilder.Clause clause) {
		this.selectionBuilder.add(clause);
		notifyObservers();
	}

	public void removeClause(SelectionBuilder.Clause clause) {
		this.selectionBuilder.remove(clause);
		notifyObservers();
	}

	public void setSortOrder(String sortOrder) {
	    // This notifies even when the value is unchanged.
	    this.sortOrder = sortOrder;
	    notifyObservers();
	}
	
	public String getSortOrder() {
	    return this.sortOrder;
	}
	
	public String[] getProjection() {
 		if(projectionCache == null) {
 			// Recompute a new array.
 			Set<String> set = this.projectionCounts.keySet();
 			// The order follows HashMap iteration, not the order in which columns were added.
 			projectionCache = set.toArray(new String[set.size()]);
 		}
 		return projectionCache;
	}

	public String getSelection() {
	    return this.selectionBuilder.getSelection();
	}

	public String[] getSelectionArgs() {
	    return this.selectionBuilder.getSelectionArgs();
	}
	
	public void addObserver(ChangeListener observer) {
	    // Duplicate observers, judged by equals, are ignored, so each one is called once per
	    // change.
	    if(!observers.contains(observer)) {
	        observers.add(observer);
	    }
	}
	
	public void notifyObservers() {
	    // A listener that adds an observer during onChanged makes the ArrayList iterator throw
	    // ConcurrentModificationException.
	    for(ChangeListener observer : observers) {
	        observer.onChanged(this);
	    }
	}
	
	/**
	 * Updates to a transaction class are only propagated when you commit it.
	 */
	public static class Transaction extends UriQuery {
	    private UriQuery source;
	    
        Transaction(UriQuery query) {
            // The super constructor copies the query's state. Changes are not announced because
            // notifyObservers is overridden as a no-op.
            super(query);
            source = query;
        }
        
        public void commit() {
            // A transaction can be committed only once, and a null source marks it as done.
            if(this.source == null) {
                throw new IllegalStateException("The transaction was already committed");
            }
            // The source takes copies of this transaction's state and then notifies its own
            // observers once.
            this.source.copyFrom(this);
            this.source = null;
        }
        
        @Override
        public void notifyObservers() {
        }
	}
}
