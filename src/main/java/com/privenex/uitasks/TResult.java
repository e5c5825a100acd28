/*
 * Wraps one integer status returned by an action or stage. Factory methods create each status, and
 * predicates let the stage loop decide whether to continue, stop or report failure.
 */
package com.privenex.uitasks;

public class TResult
{
	private int mStatus;
		
	/**
	 * The status codes are distinct small ints exposed by getStatus, and each predicate compares
	 * against them.
	 */
	public static int STATUS_ERROR=1;
	public static int STATUS_SUCCESS=0;
	public static int STATUS_SKIP_STAGE=2;
	public static int STATUS_SKIP_TASK=3;
	public static int STATUS_PREV_STAGE=4;
        public static int STATUS_KEEP_STAGE=5;
        public static int STATUS_SKIP_ACTIONS=6;
        public static int STATUS_REPEAT_STAGE=7;

        

	public TResult(int status)
	{
		this.mStatus = status;
	}

	public TResult(boolean status){
		// true maps to STATUS_SUCCESS (0) and false to STATUS_ERROR (1); success() and error() go
		// through this constructor.
		this.mStatus = ( status)?STATUS_SUCCESS:STATUS_ERROR;
	}	
	
	public static TResult skipActions(){return new TResult(STATUS_SKIP_ACTIONS);}
	public static TResult prevStage(){return new TResult(STATUS_PREV_STAGE);}
	public static TResult skipStage(){return new TResult(STATUS_SKIP_STAGE);}
	public static TResult skipTask(){return new TResult(STATUS_SKIP_TASK);}
	public static TResult success(){return new TResult(true);}
	public static TResult error(){return new TResult(false);}
	public static TResult keepStage(){return new TResult(STATUS_KEEP_STAGE);}
        public static TResult repeatStage(){return new TResult(STATUS_REPEAT_STAGE);}

	public int getStatus()
	{
		return mStatus;
	}
        
        public boolean getRepeatStage()
        {
                return mStatus==STATUS_REPEAT_STAGE;
        }

        public boolean getSkipActions()
        {
                return mStatus==STATUS_SKIP_ACTIONS;
        }
        
	public boolean getSuccess(){
		// Skips count as success, so skipStage() (status 2) passes this check while prevStage,
		// keepStage and repeatStage do not.
		return  mStatus==STATUS_SUCCESS || mStatus==STATUS_SKIP_TASK || mStatus==STATUS_SKIP_STAGE || mStatus==STATUS_SKIP_ACTIONS;
	}

        public boolean getSkip()
        {
                // Covers the same three skip statuses that getSuccess accepts besides plain
                // success.
                return  mStatus==STATUS_SKIP_TASK
                        || mStatus==STATUS_SKIP_STAGE
                        || mStatus==STATUS_SKIP_ACTIONS;
        }
        
	public boolean getSkipStage()
	{
		return  mStatus==STATUS_SKIP_STAGE;
	}
        

	public boolean getSkipTask()
	{
		return  mStatus==STATUS_SKIP_TASK;
	}

	public boolean getPrevStage()
	{
		return  mStatus==STATUS_PREV_STAGE;
	}

	public boolean getKeepStage()
	{
		return  mStatus==STATUS_KEEP_STAGE;
	}

}
