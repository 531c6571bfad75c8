/* Stand-in for Firebase messaging's message: the data map the push server sent. */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
