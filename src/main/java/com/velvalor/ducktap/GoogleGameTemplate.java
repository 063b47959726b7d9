package com.velvalor.ducktap;

/**
 * The store variant of the game screen that MainActivity starts; it plays as GameTemplate.
 */
public class GoogleGameTemplate extends GameTemplate {
}
