namespace java com.taldabex.rpc.example.thrift

exception EmptyNameException {
	1: string message
}

service Greeting {
	string hello(1: string name) throws (1: EmptyNameException error)
	i32 add(1: i32 a, 2: i32 b)
}
