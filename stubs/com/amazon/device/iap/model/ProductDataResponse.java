// Plain stand-in for the Amazon Appstore SDK's ProductDataResponse (in-app purchasing), which Maven
// can't serve here. The project asks for no product data, so it has no members.
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
