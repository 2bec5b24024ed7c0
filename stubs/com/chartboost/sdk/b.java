// Stand-in for the Chartboost SDK's delegate type: the callbacks that PlayCanvas17's listener implements.
package com.chartboost.sdk;

public interface b
{
	void c();
	void d();
	void e();
	void f();
	void g();
	void h();
}
