package com.hello.pet.support.servicemanager;

/**
 * Receives the outcome of IPetDataService.request.
 */
public interface IPetRequestCallback {
}
