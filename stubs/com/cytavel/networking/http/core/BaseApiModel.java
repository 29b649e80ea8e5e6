// Stand-in for the company networking library: the base of every request model.
package com.cytavel.networking.http.core;

public class BaseApiModel {
}
