// Stand-in for the Facebook SDK's GraphResponse: the response handed to a GraphRequest callback.
package com.facebook;

public class GraphResponse {
}
