/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.hello.pet.ui

class Test
