package com.torroren.avas.dtos;

public enum AvasState
	{
		IDLE        (0),    /*!< Component has been created but not yet started.  */
		CONNECTING  (1),    /*!< The client is connecting and initializing.  */
		READY       (2),    /*!< The client, including all sub-components, are ready for operation.  */
		/**
		 * Numeric order is not lifecycle order: ENDED (3) comes before SHUTDOWN (4). Do not
		 * compare codes to judge progress.
		 */
		ENDED       (3),    /*!< The client has been shutdown and is no longer useable for communicating with the server.  */
		SHUTDOWN    (4),    /*!< The client has begun shutdown and will not reach stage READY again.  */
		DEAD        (5);    /*!< The client has reached an invalid state and is no longer useable.  */
		private int intValue;
		AvasState(int value){this.intValue = value;}
		/**
		 * Codes outside 0–5 return null.
		 */
		public static AvasState fromInteger(int value)
		{
			for (AvasState e: values())
				if (e.getIntegerValue() == value)
					return e;

			return null;
		}
		public int getIntegerValue() { return intValue; }
	};
