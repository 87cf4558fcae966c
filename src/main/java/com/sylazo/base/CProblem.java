/*
 * Plain data records for board problems. KStone holds x, y and s. TResDiag holds up to MAX_DIAG
 * stones with a result and a comment. TProblem keeps fixed arrays of stones and diagrams whose
 * used lengths are given by base_n and diag_n. TDbProblem carries the same fields, but holds base
 * and diagrams as strings. The constructors allocate every slot up front, so the init methods only
 * zero existing objects and never allocate.
 */
package com.sylazo.base;

public class CProblem
{
	public static class KStone
	{
	    public int x;
	    public int y;
	    public int s;
	    
	    public void init()
	    {
	    	x = 0;
	    	y = 0;
	    	s = 0;
	    }
	};

	public static class TResDiag
	{
	    public int n;
	    /**
	     * MAX_DIAG is a static constant of the outer class, so this size is fixed at 100 whatever
	     * n holds.
	     */
	    public KStone[] diag = new KStone[ MAX_DIAG ];
	    public int result;
	    public String comment;

	    public TResDiag()
	    {
	    	for(int i=0; i<MAX_DIAG; i++)   diag[i] = new KStone();
	    }
	 	
	 	public void init()
	 	{
	 		// Zeroes the stones but leaves n, result and comment as they were.
	 		for(int i=0; i<MAX_DIAG; i++)   diag[i].init();
	 	}
	};

	public static class TProblem
	{
	    public int        tn;
	    public int        no;			    //식별번호
	    public int        level;
	    public String     title;
	    public String     quest;          //문제
	    public int        ltime;          //제한시간
	    
	    /**
	     * Number of entries in base that are in use; slots past it stay zeroed.
	     */
	    public int        base_n;         //기보 수.
	    public KStone[] base = new KStone[ MAX_BASE ];          //문제 기본 기보
	    
	    public int        diag_n;
	    /**
	     * With 100 diagrams of 100 stones each, one TProblem allocates 10,000 diagram stones plus
	     * 128 base stones.
	     */
	    public TResDiag diagrams[];
	    public int   type;

	    public TProblem()
	    {
	    	for(int i=0; i<MAX_BASE; i++)    base[i] = new KStone();
	    	
	    	diagrams = new TResDiag[ MAX_DIAG ];
	    	for(int i=0; i<MAX_DIAG; i++)    diagrams[i] = new TResDiag();
	    	
	    	// The new stones already start at zero, so this call leaves their values unchanged.
	    	init();
	    }
	    
	 	public void init()
	 	{
	 	    for(int i=0; i<MAX_BASE; i++)   base[i].init();
	 	    for(int i=0; i<MAX_DIAG; i++)   diagrams[i].init();
	 	}
	};

	public static class TDbProblem
	{
	    public int        tn;
	    public int        no;
	    public int        level;
	    public String     title;
	    public String     quest;          //문제
	    public int        ltime;          //제한시간
	    
	    public int        base_n;         //기보 수.
	    public String     base;          //문제 기본 기보
	    
	    public int        diag_n;
	    public String diagrams;
	    public int   type;
	};

	public static final int MAX_DIAG = 100;
	public static final int MAX_BASE = 128;

	public int    _id;
	public int   _no;
	public int   _type;
	public int   _state;
	public int   _level;
	public int   _ltime;
}
