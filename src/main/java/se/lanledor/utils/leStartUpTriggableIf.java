package se.lanledor.utils;

/**
 * Implemented by the activity that builds the game once its data is in place; the downloader
 * calls StartUp when the expansion files have arrived.
 */
public interface leStartUpTriggableIf {
	public void StartUp();
}
