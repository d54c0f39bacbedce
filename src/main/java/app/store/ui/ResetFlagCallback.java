/*
 * An action callback that only sets LibraryState.resetFlag to true when run.
 */
package app.store.ui;

public final class ResetFlagCallback implements ActionCallback{
	
	public ResetFlagCallback(){
		
	}
		  
	@Override
	public final void run(){
		LibraryState.resetFlag = true;
	}
	 
}
