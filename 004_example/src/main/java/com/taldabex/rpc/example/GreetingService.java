package com.taldabex.rpc.example;

import com.taldabex.rpc.base.annotation.RpcService;
import com.taldabex.rpc.example.thrift.Greeting;

/**
 * The example service, served and discovered under the id "greeting".
 */
@RpcService("greeting")
public interface GreetingService extends Greeting.Iface {
}
