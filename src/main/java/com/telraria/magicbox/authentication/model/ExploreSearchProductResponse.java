package com.telraria.magicbox.authentication.model;

/**
 * Answer of the explore search (41): one page of the school's store, in the shape of the library
 * search's answer, which HomePresenter maps.
 */
public class ExploreSearchProductResponse extends LibrarySearchProductResponse {
}
