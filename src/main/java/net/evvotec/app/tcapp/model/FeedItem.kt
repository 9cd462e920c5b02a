package net.evvotec.app.tcapp.model

/** The feed item being played, as TCAnalytic.currentItem keeps it; no fields are read yet. */
class FeedItem
