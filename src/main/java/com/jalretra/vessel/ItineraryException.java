package com.jalretra.vessel;

/**
 * Exception for the Itinerary system.
 */
public class ItineraryException extends Exception {

	/**
	 * Constructor for ItineraryException.
	 */
	public ItineraryException() {
		super();
	}

	/**
	 * Constructor for ItineraryException.
	 * @param message
	 */
	public ItineraryException(String message) {
		super(message);
	}

	/**
	 * Constructor for ItineraryException.
	 * @param message
	 * @param cause
	 */
	public ItineraryException(String message, Throwable cause) {
		// ItineraryImpl wraps every lower-level failure with this constructor, so the original
		// exception stays attached as the cause.
		super(message, cause);
	}

	/**
	 * Constructor for ItineraryException.
	 * @param cause
	 */
	public ItineraryException(Throwable cause) {
		super(cause);
	}

}
