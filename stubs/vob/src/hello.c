#include <stdio.h>

int main(void)
{
	puts("hello from the VOB");
	return 0;
}
